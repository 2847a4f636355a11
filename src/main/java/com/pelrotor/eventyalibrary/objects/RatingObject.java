/*
 * Plain holder for one rating, filled through setters with no validation. The strings are kept as
 * received, and the numbers are plain ints.
 */
package com.pelrotor.eventyalibrary.objects;

/**
 * One user rating of a place: the stars, title and comment, when it was written, its author, and
 * whether the author is the current user.
 */
public class RatingObject {

    /**
     * Stored as given; nothing here checks that the value is within a star range, and it is 0
     * until set.
     */
    private int rating;
    private String title;
    private String comment;
    /**
     * Timestamp text as received; nothing here parses it.
     */
    private String createdAt;
    /**
     * 0 until setUserId runs.
     */
    private int userId;
    /**
     * Identifier of the author at the social login, kept as text.
     */
    private String userSocialId;
    private String userFirstName;
    private String userLastName;
    /**
     * Stored as given; it may be null when no avatar was set.
     */
    private String userAvatarUrl;
    /**
     * Starts false rather than null, so it reads as false for every rating until
     * setCurrentUsersComment runs.
     */
    private Boolean currentUsersComment = false;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserSocialId() {
        return userSocialId;
    }

    public void setUserSocialId(String userSocialId) {
        this.userSocialId = userSocialId;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public void setCurrentUsersComment(Boolean currentUsersComment) {
        this.currentUsersComment = currentUsersComment;
    }

}
