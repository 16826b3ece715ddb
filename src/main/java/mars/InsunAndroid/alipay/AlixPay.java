package mars.InsunAndroid.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.PayService;

import java.text.SimpleDateFormat;
import java.util.Date;

import mars.InsunAndroid.R;
import mars.InsunAndroid.SupportResult;

/**
 * Donation through Alipay: builds the order and hands it to the payment service; a paid order
 * opens SupportResult, anything else tells the user the donation was not completed.
 */
public class AlixPay {
	private static final int RQF_PAY = 1;
	private static final String TOTAL_FEE = "5.00";

	private Activity mActivity;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != RQF_PAY) {
				return;
			}
			if (msg.arg1 == 1) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SupportResult.class);
				mActivity.startActivity(intent);
			} else {
				new AlertDialog.Builder(mActivity).setTitle("捐助未完成")
						.setMessage("本次捐助没有完成，未扣除任何费用。感谢你对电影风向标的支持！")
						.setPositiveButton("确定", null).show();
			}
		}
	};

	public AlixPay(Activity activity) {
		mActivity = activity;
	}

	public void pay() {
		PayService.pay(getOrderInfo(), mHandler, RQF_PAY);
	}

	/** The donation order: its number, subject, body and amount. */
	String getOrderInfo() {
		String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return "out_trade_no=" + tradeNo + "&subject=" + mActivity.getString(R.string.donate_subject)
				+ "&body=" + mActivity.getString(R.string.donate_body) + "&total_fee=" + TOTAL_FEE;
	}
}
