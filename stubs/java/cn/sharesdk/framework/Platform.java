/*
 * Stand-in for the outside ShareSDK (cn.sharesdk.framework): share parameters of a platform.
 */
package cn.sharesdk.framework;

public class Platform {

    public static class ShareParams {
        private String imageUrl;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
