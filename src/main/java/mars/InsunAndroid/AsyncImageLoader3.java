package mars.InsunAndroid;

/**
 * Image loader that MovieItem and PicActivity keep a reference to; they load their pictures
 * themselves.
 */
public class AsyncImageLoader3 {
}
