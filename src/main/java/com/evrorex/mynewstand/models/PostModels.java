/*
 * Carries one page of community posts with the country it was fetched for. Post holds each post's
 * author, content, magazine and issue references and counters, all as strings. Post is an inner
 * (non-static) class, so every Post belongs to an enclosing PostModels instance. Only the like
 * count and the liked flag have setters, so those two are the only values a caller can update in
 * place.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;
import java.util.List;

/** A page of community posts. */
public class PostModels {
    private String country;
    /**
     * Has no initializer, so getPost returns null until the field is populated.
     */
    private List<Post> post;

    public String getCountry() {
        return country;
    }

    public List<Post> getPost() {
        return post;
    }

    /** One community post. */
    public class Post implements Serializable {
        private String postid;
        private String usrid;
        private String usrname;
        private String usrimg;
        private String title;
        private String image;
        private String url;
        private String posttype;
        private String magid;
        private String issid;
        /**
         * Counters such as likes, comments and shares are strings, so any arithmetic on them needs
         * parsing first.
         */
        private String likes;
        private String isLiked;
        private String comments;
        private String shares;
        private String added;
        private String status;
        /**
         * Height and width are strings too; parse them before using them as sizes.
         */
        private String height;
        private String width;

        public String getPostid() {
            return postid;
        }

        public String getUsrid() {
            return usrid;
        }

        public String getUsrname() {
            return usrname;
        }

        public String getUsrimg() {
            return usrimg;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getPosttype() {
            return posttype;
        }

        public String getMagid() {
            return magid;
        }

        public String getIssid() {
            return issid;
        }

        public String getLikes() {
            return likes;
        }

        /**
         * Replaces the stored like count text as given; no format check is made.
         */
        public void setLikes(String likes) {
            this.likes = likes;
        }

        public String getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(String isLiked) {
            this.isLiked = isLiked;
        }

        public String getComments() {
            return comments;
        }

        public String getShares() {
            return shares;
        }

        public String getAdded() {
            return added;
        }

        public String getStatus() {
            return status;
        }

        public String getHeight() {
            return height;
        }

        public String getWidth() {
            return width;
        }
    }
}
