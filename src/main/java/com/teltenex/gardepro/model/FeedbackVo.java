/*
 * A plain bean with no logic; every field is set through its accessors before the object is sent.
 */
package com.teltenex.gardepro.model;

/**
 * 意见反馈，POST /feedback 的内容<br>
 */
public class FeedbackVo {
    private String content;
    /**
     * Primitive, so an id that was never set is 0 rather than null.
     */
    private long userId;
    private String email;
    /**
     * 附件（日志、截图压缩包）在 S3 的位置：region/bucket/key
     */
    private String feedbackAttachUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFeedbackAttachUrl() {
        return feedbackAttachUrl;
    }

    public void setFeedbackAttachUrl(String feedbackAttachUrl) {
        this.feedbackAttachUrl = feedbackAttachUrl;
    }
}
