package mars.InsunAndroid;

/**
 * Image loader that PicActivity keeps a reference to; it loads its pictures itself.
 */
public class AsyncImageLoaderForPicActivity {
}
