/*
 * Holds one match record as plain mutable beans: a user id, a source string, a message and a
 * nested UserDetail profile. UserDetail carries profile text such as nickname, city and job plus
 * integer attributes. parseUserDetail is the only JSON entry point, and it fills in just the photo
 * from a JSON object string.
 */
package com.obvanor.hi7.hi7client.activity.peipei.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配配匹配实体类
 */

public class PeipeiMatch {
    private String userId;
    private String source;
    /**
     * Whatever setUserDetail was given; it stays null until set, and a value taken from
     * parseUserDetail is null when the JSON was malformed.
     */
    private UserDetail userDetail;
    private String message;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads only the "photo" key, so every other UserDetail field keeps its Java default: null for
     * strings and 0 for ints. Callers therefore cannot tell an unset age from a real 0. A
     * malformed or non-object string is caught, its stack trace is printed and null is returned,
     * so callers must null-check.
     */
    public static UserDetail parseUserDetail(String json) {
        try {
            UserDetail userDetail = new UserDetail();
            JSONObject jsonObject = new JSONObject(json);
            // optString does not throw for a missing key, so an absent photo still yields a
            // UserDetail rather than the null failure path.
            userDetail.photo = jsonObject.optString("photo");
            return userDetail;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static so it can be built without an enclosing PeipeiMatch instance, as parseUserDetail
     * does; nothing here validates any value set through the setters.
     */
    public static class UserDetail {
        private String userId;
        private String nickName;
        private String photo;
        private String coverPhoto;
        private String signature;
        private String hometown;
        private String city;
        private String job;
        private String constellation;
        /**
         * These int attributes have no unit or range enforced here, and each defaults to 0 until
         * its setter is called.
         */
        private int age;
        private int education;
        private int height;
        private int weight;
        private int salary;
        private int score;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public void setCoverPhoto(String coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getEducation() {
            return education;
        }

        public void setEducation(int education) {
            this.education = education;
        }

        public int getSalary() {
            return salary;
        }

        public void setSalary(int salary) {
            this.salary = salary;
        }

        public String getConstellation() {
            return constellation;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public String getHometown() {
            return hometown;
        }

        public void setHometown(String hometown) {
            this.hometown = hometown;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
