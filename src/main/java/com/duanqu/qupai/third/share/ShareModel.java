/*
 * Carries everything one share needs and starts it. Callers fill a Builder; build first derives
 * the launcher mode and the final description from the platform, the photo flag (type 1) and
 * whether videoUrl names a video, then copies the builder into final fields. share passes that
 * mode to ShareLauncherFactory, and the chosen launcher reads the getters. Builder-only inputs
 * such as liveStatus and the hour and minute gaps only shape the description and are not kept.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;
import android.text.TextUtils;

import com.duanqu.qupai.third.R;

public class ShareModel {

    /**
     * Platform codes passed to Builder.setSharePlatform; generateShareTypeAndDescription switches
     * on them to choose a ShareLauncherFactory mode.
     */
    public static final int SHARE_PLATFORM_QQ = 0;
    public static final int SHARE_PLATFORM_QZONE = 1;
    public static final int SHARE_PLATFORM_WX_FRIEND = 2;
    public static final int SHARE_PLATFORM_WX_DYNAMICS = 3;
    public static final int SHARE_PLATFORM_MEIPAI = 4;
    public static final int SHARE_PLATFORM_SMS = 5;
    public static final int SHARE_PLATFORM_SINA_WEIBO = 6;
    public static final int SHARE_PLATFORM_TENCENT_WEIBO = 7;

    /**
     * Content kinds read by QqShareLauncherImpl to choose its sender; they are separate from the
     * builder's type flag, which is what build uses to derive modes.
     */
    public static final int SHARE_CONTENT_VIDEO = 0;
    public static final int SHARE_CONTENT_IMAGE = 1;
    public static final int SHARE_CONTENT_GIF = 3;

    /**
     * Values of shareFrom: TIMELINE_SHARE and WEB_SHARE get the publish descriptions, while
     * LIVE_SHARE and any other value get the live descriptions.
     */
    public static final int LIVE_SHARE = 1;

    public static final int TIMELINE_SHARE = 0;
    public static final int WEB_SHARE=2;

    private final Activity activity;
    private final String title;                                 // share title.
    private final long cid;                                       //share user id. for sina wei bo
    private final int shareFrom;                                //share source: timeline, live or web
    private final String shareUrl;                              // share link url.
    /**
     * The builder also checks this: null, empty or ending in "null" counts as no video.
     */
    private final String videoUrl;
    private final String thumbnailUrl;                            // share thumbnail url.
    private final String blurThumbnailUrl;                      //blur share thumbnail url
    private final float videoDuration;
    /**
     * Holds the derived text, which need not match what was passed to setDescription, because
     * build may replace, wrap or clear it.
     */
    private final String description;                           // share description.
    private final String webLink;                               // web link
    private final String extraInfo;
    private final String transaction;
    private final String avatarUrl;
    private final String nickName;
    /**
     * Read by QqShareLauncherImpl; build never changes it.
     */
    private final int shareContentType;
    /**
     * A ShareLauncherFactory mode set only by build; it stays 0 for platforms that build has no
     * case for.
     */
    private final int shareType;//生成大的分享类型
    private final int sharePlatform;//分享的平台，如微信朋友圈，，qq
    private final boolean isThumbnailInMemory;
    private final boolean isShareContentOwnSelf;

    /**
     * Package-private, so instances come from Builder.build, which has already derived shareType
     * and description before this copy.
     */
    ShareModel(Builder builder) {
        activity = builder.activity;
        title = builder.title;
        cid = builder.cid;
        shareFrom = builder.shareFrom;
        shareUrl = builder.shareUrl;
        videoUrl = builder.videoUrl;
        thumbnailUrl = builder.thumbnailUrl;
        blurThumbnailUrl = builder.blurThumbnailUrl;
        videoDuration = builder.videoDuration;
        description = builder.description;
        webLink = builder.webLink;
        extraInfo = builder.extraInfo;
        transaction = builder.transaction;
        avatarUrl = builder.avatarUrl;
        nickName = builder.nickName;
        shareContentType = builder.shareContentType;
        shareType = builder.shareType;
        sharePlatform = builder.sharePlatform;
        isThumbnailInMemory = builder.isThumbnailInMemory;
        isShareContentOwnSelf = builder.isShareContentOwnSelf;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShareContentOwnSelf() {
        return isShareContentOwnSelf;
    }

    public int getShareContentType() {
        return shareContentType;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getWebLink() {
        return webLink;
    }

    public long getCid() {
        return cid;
    }

    public int getShareFrom() {
        return shareFrom;
    }

    public String getDescription() {
        return description;
    }

    public float getVideoDuration() {
        return videoDuration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getBlurThumbnailUrl() {
        return blurThumbnailUrl;
    }

    public boolean isThumbnailInMemory() {
        return isThumbnailInMemory;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    /**
     * Static accessor for the video content constant, 0.
     */
    public static int getShareContentVideo() {
        return SHARE_CONTENT_VIDEO;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Creates a factory on each call and looks up a launcher from shareType; a mode the factory
     * has no case for makes this throw IllegalArgumentException. The launcher's return value is
     * discarded.
     */
    public void share() {
        ShareLauncherFactory factory = new ShareLauncherFactory();
        ShareLauncher launcher = factory.newInstance(shareType);
        launcher.shareTo(this);
    }

    /**
     * Fluent, mutable collector of share inputs; each setter stores one value and returns this so
     * calls can chain. Unset fields keep Java defaults: null, 0, 0f or false.
     */
    public static class Builder {

        /**
         * Photo flag: build treats 1 as an image share and any other value as video.
         */
        private int type;
        /**
         * Only the live text reads this: 0 selects the herald templates and any other value
         * selects the live ones.
         */
        private int liveStatus;
        /**
         * Hour and minute gaps formatted into the herald templates when liveStatus is 0.
         */
        private int hourDiff;
        private int minuteDiff;
        /**
         * All string resources in the description code come from this Activity, so it has to be
         * set before build whenever a description is produced, or getString throws
         * NullPointerException.
         */
        private Activity activity;
        private String title;
        private long cid;
        private int shareFrom;
        private String shareUrl;
        private String thumbnailUrl;
        private String videoUrl;
        private String blurThumbnailUrl;
        private float videoDuration;
        /**
         * build rewrites this field in place, so a second build on the same builder starts from
         * the already derived text.
         */
        private String description;
        private String webLink;
        private String extraInfo;
        private String transaction;
        private String avatarUrl;
        private String nickName;
        private int shareContentType;
        private int shareType;
        private int sharePlatform;
        private boolean isThumbnailInMemory;
        private boolean isShareContentOwnSelf;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder setBlurThumbnailUrl(String blurThumbnailUrl) {
            this.blurThumbnailUrl = blurThumbnailUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setCid(long cid) {
            this.cid = cid;
            return this;
        }

        public Builder setShareContentType(int shareContentType) {
            this.shareContentType = shareContentType;
            return this;
        }

        /**
         * Sets the photo flag, not shareContentType; only 1 marks an image.
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setVideoDuration(float videoDuration) {
            this.videoDuration = videoDuration;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setLiveStatus(int status) {
            this.liveStatus = status;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSharePlatform(int sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public Builder setWebLink(String link) {
            this.webLink = link;
            return this;
        }

        public Builder setTransaction(String transaction) {
            this.transaction = transaction;
            return this;
        }

        public Builder setIsShareContentOwnSelf(boolean owner) {
            this.isShareContentOwnSelf = owner;
            return this;
        }

        public Builder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setIsThumbnailInMemory(boolean is) {
            this.isThumbnailInMemory = is;
            return this;
        }

        public Builder setHourDiff(int hourDiff) {
            this.hourDiff = hourDiff;
            return this;
        }

        public Builder setMinuteDiff(int minuteDiff) {
            this.minuteDiff = minuteDiff;
            return this;
        }

        public Builder setShareFrom(int s){
            this.shareFrom=s;
            return this;
        }

        /**
         * Derivation has to come first, because the ShareModel constructor copies shareType and
         * description as they stand at that moment.
         */
        public ShareModel build() {
            generateShareTypeAndDescription();
            return new ShareModel(this);
        }

        /**
         * generate share type for publish or live
         */
        private void generateShareTypeAndDescription() {
            // Both flags come only from type and videoUrl; shareContentType plays no part here.
            boolean isImage = isPhotoType();
            boolean isNoVideo = isContentNoVideo();
            // Worked case: platform QQ, type 1 and an empty videoUrl give isImage true and
            // isNoVideo true, so the description is cleared and the mode is 13. Type 0 on QQ
            // instead generates a video description and mode 14, which the factory maps to
            // ShareToQQForVideo. A platform with no case, such as SHARE_PLATFORM_MEIPAI, leaves
            // shareType at 0 and the description untouched.
            switch (sharePlatform) {
                case SHARE_PLATFORM_WX_DYNAMICS:

                    // Image shares on the WeChat timeline drop the description; an image that also
                    // has a video gets mode 8 instead of 7.
                    if (isImage) {
                        if (isNoVideo) {
                            shareType = ShareLauncherFactory.SHARE_MODE_WX_DYNAMICS_IMAGE;
                        } else {
                            shareType = ShareLauncherFactory.SHARE_MODE_WX_DYNAMICS_IMAGE_QRC;
                        }
                        description = null;
                    } else {
                        shareType = ShareLauncherFactory.SHARE_MODE_WX_DYNAMICS_VIDEO;
                        generateDescription(false, false);
                    }
                    break;
                case SHARE_PLATFORM_WX_FRIEND:
                    // The friends branch follows the same pattern: an image alone is mode 10, an
                    // image with video is 12, and a non-image share is 11 with a generated
                    // description.
                    if (isImage) {
                        if (isNoVideo) {
                            shareType = ShareLauncherFactory.SHARE_MODE_WX_FRIENDS_IMAGE;
                        } else {
                            shareType = ShareLauncherFactory.SHARE_MODE_WX_FRIENDS_GIF;
                        }
                        description = null;
                    } else {
                        shareType = ShareLauncherFactory.SHARE_MODE_WX_FRIENDS_VIDEO;
                        generateDescription(false, false);
                    }
                    break;
                case SHARE_PLATFORM_QZONE:
                    // Qzone, SMS and both Weibo platforms pass the real image and video flags,
                    // while the WeChat and QQ video branches call generateDescription with both
                    // set to false.
                    generateDescription(isImage, !isNoVideo);
                    shareType = ShareLauncherFactory.SHARE_MODE_QZONE;
                    break;
                case SHARE_PLATFORM_QQ:
                    if (isImage) {
                        if (isNoVideo) {
                            description = null;
                            shareType = ShareLauncherFactory.SHARE_MODE_QQ_FRIENDS_IMAGE;
                        } else {
                            description = null;
                            shareType = ShareLauncherFactory.SHARE_MODE_QQ_FRIENDS_GIF;
                        }
                    } else {
                        generateDescription(false, false);
                        shareType = ShareLauncherFactory.SHARE_MODE_QQ_FRIENDS_VIDEO;
                    }
                    break;
                case SHARE_PLATFORM_SMS:
                    generateDescription(isImage, !isNoVideo);
                    shareType = ShareLauncherFactory.SHARE_MODE_SMS;
                    break;
                case SHARE_PLATFORM_SINA_WEIBO:
                    generateDescription(isImage, !isNoVideo);
                    shareType = ShareLauncherFactory.SHARE_MODE_SINA_WEIBO;
                    break;
                case ShareModel.SHARE_PLATFORM_TENCENT_WEIBO:
                    generateDescription(isImage, !isNoVideo);
                    shareType = ShareLauncherFactory.SHARE_MODE_TENCENT_WEIBO;
                    break;
            }
        }

        /**
         * With liveStatus 0, the herald template gets hourDiff, minuteDiff and the description,
         * and viewers also get the nickname first. Otherwise the owner or viewer template is
         * chosen by whether the description is empty, and the viewer templates always carry the
         * nickname. For example, liveStatus 2, a viewer and an empty description format
         * live_viewer_share_empty_content with the nickname alone.
         */
        private void generateDescriptionForLive() {
            if (liveStatus == 0) {
                if (isShareContentOwnSelf) {
                    description = String.format(activity.getString(R.string.herald_owner_share_content),
                            hourDiff, minuteDiff, description);
                } else {
                    description = String.format(activity.getString(R.string.herald_viewer_share_content), nickName,
                            hourDiff, minuteDiff, description);
                }
            } else {
                if (isShareContentOwnSelf) {
                    if (TextUtils.isEmpty(description)) {
                        // String.format with no arguments returns the template unchanged unless it
                        // contains format specifiers.
                        description = String.format(activity.getString(R.string.live_owner_share_empty_content));
                    } else {
                        description = String.format(activity.getString(R.string.live_owner_share_content), description);
                    }
                } else {
                    if (TextUtils.isEmpty(description)) {
                        description = String.format(activity.getString(R.string.live_viewer_share_empty_content), nickName);
                    } else {
                        description = String.format(activity.getString(R.string.live_viewer_share_content), nickName, description);
                    }
                }
            }
        }


        /**
         * Reached for TIMELINE_SHARE or WEB_SHARE; every other shareFrom goes to the live text
         * instead. An empty description is replaced by a default; a given one is rewritten only
         * for Qzone non-images, SMS, and WeChat friends owners, and is kept as is on every other
         * platform.
         */
        private void generateDescription(boolean isImage,boolean isHaveVideo) {
            if(shareFrom ==TIMELINE_SHARE||shareFrom==WEB_SHARE) {
                if (TextUtils.isEmpty(description)) {
                    description =generateDefaultDescription(isImage,isHaveVideo);
                }else{
                    // Qzone video example: the result is the nickname, then the dequpai string,
                    // then the user's text.
                    if (sharePlatform == SHARE_PLATFORM_QZONE && !isImage) {
                        description =nickName + activity.getString(R.string.dequpai) + description;
                    }else if (sharePlatform == SHARE_PLATFORM_SMS){
                        //如果是分享自己
                        if (isShareContentOwnSelf) {
                            // For the content owner, SMS wraps the user's text in an sms template
                            // chosen by image and video; for other people's content the user's
                            // text is dropped in favour of the default.
                            String dec;
                            if(isImage){
                                if(isHaveVideo){
                                    dec=activity.getString(R.string.sms_share_image_me_dec);
                                }else{
                                    dec=activity.getString(R.string.sms_share_image_pure_me_dec);
                                }
                            }else{
                                dec=activity.getString(R.string.sms_share_me_dec);
                            }
                            description = String.format(dec, description);
                        }else{
                            description =generateDefaultDescription(isImage,isHaveVideo);
                        }
                    }else if (sharePlatform == SHARE_PLATFORM_WX_FRIEND) {
                        // The repeated platform check always holds inside this branch, so owners
                        // get wx_me_share_dec formatted around their text and non-owners keep it
                        // unchanged.
                        if (sharePlatform == SHARE_PLATFORM_WX_FRIEND && isShareContentOwnSelf) {
                            String descriptionW = activity.getString(R.string.wx_me_share_dec);
                            description = String.format(descriptionW, description);
                        }
                    }
                }
            }else{
                generateDescriptionForLive();
            }
        }

        /**
         * Picks a fixed resource string by owner versus other, image versus video, and, for image
         * shares, whether a video exists; SMS has its own texts, and WeChat friends has its own
         * only for non-image shares. Every branch assigns d, so the empty start value is never
         * returned. For example, an owner's image with video on Qzone yields
         * release_image_share_note.
         */
        private String generateDefaultDescription(boolean isImage,boolean isHaveVideo){
            String d="";
            if (isShareContentOwnSelf) {
                if (isImage) {
                    if(isHaveVideo) {
                        if(sharePlatform == SHARE_PLATFORM_SMS){
                            d=activity.getString(R.string.sms_share_image_me);
                        }else{
                            d=activity.getString(R.string.release_image_share_note);
                        }
                    } else {
                        if(sharePlatform == SHARE_PLATFORM_SMS){
                            d=activity.getString(R.string.sms_share_image_pure_me);
                        }else{
                            d=activity.getString(R.string.release_image_pure_share_note);
                        }
                    }
                } else {
                    if(sharePlatform == SHARE_PLATFORM_WX_FRIEND) {
                        d = activity.getString(R.string.wx_me_share);
                    }else if(sharePlatform == SHARE_PLATFORM_SMS){
                        d=activity.getString(R.string.sms_share_me);
                    }else{
                        d=activity.getString(R.string.release_share_note);
                    }
                }
            } else {
                if (isImage) {
                    if(isHaveVideo){
                        if(sharePlatform == SHARE_PLATFORM_SMS){
                            d=activity.getString(R.string.sms_share_image_other);
                        }else{
                            d=activity.getString(R.string.wx_image_share_desc);
                        }
                    } else {
                        if(sharePlatform == SHARE_PLATFORM_SMS){
                            d=activity.getString(R.string.sms_share_image_pure_other);
                        }else{
                            d=activity.getString(R.string.wx_image_pure_share_desc);
                        }
                    }
                } else {
                    if (sharePlatform == SHARE_PLATFORM_WX_FRIEND)
                        d = activity.getString(R.string.share_other);
                    else if (sharePlatform == SHARE_PLATFORM_SMS) {
                        d = activity.getString(R.string.sms_share_other);
                    } else {
                        d = activity.getString(R.string.wx_share_desc);
                    }
                }
            }
            return d;
        }

        /**
         * Only type 1 counts as a photo; 0 and every other value are treated as video content.
         */
        private boolean isPhotoType() {
            return type == 1;
        }

        /**
         * A value ending in the text "null", such as "abc/null", counts as no video, just like
         * null or empty.
         */
        private boolean isContentNoVideo() {
            return TextUtils.isEmpty(videoUrl) || videoUrl.endsWith("null");
        }

    }


}
