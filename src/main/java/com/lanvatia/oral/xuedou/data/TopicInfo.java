/*
 * Plain mutable record for one topic: ids, text, image references, owner details, and praise and
 * favourite counts, each read and written through a getter and setter with no checks.
 */
package com.lanvatia.oral.xuedou.data;

public class TopicInfo {
    
    private String TAG = "TopicInfo";
    /**
     * Stored as given; the adapters find topics by map key and do not read this field.
     */
    private int index;
    /**
     * The id the adapters look up in the favourite and praise id sets and send to the server as
     * topic_id.
     */
    private int topicId;
    private String title;
    private String introduction;
    /**
     * SquareAdapter passes this reference to the image loader, for either a network or a local
     * load.
     */
    private String image_a;
    private String image_b;
    private String owner;
    private String createTime;
    /**
     * Setters take any int; the adapters' click listeners floor these counts at zero themselves,
     * and SquareAdapter's handler overwrites them with fetched values.
     */
    private int praise;
    private int favourite;
    private String nickName;
    private String avatar;
    
    public void setIndex(int pos) {
        this.index = pos;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public void setTopicId(int id) {
        this.topicId = id;
    }
    
    public int getTopicId() {
        return this.topicId;
    }
    
    public void setTitle(String name) {
        this.title = name;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setIntroduction(String intro) {
        this.introduction = intro;
    }
    
    public String getIntroduction() {
        return this.introduction;
    }
    
    public void setImageA(String bmp) {
        this.image_a = bmp;
    }
    
    public String getImageA() {
        return this.image_a;
    }
    
    public void setImageB(String bmp) {
        this.image_b = bmp;
    }
    
    public String getImageB() {
        return this.image_b;
    }
    
    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    public String getOwner() {
        return this.owner;
    }
    
    public void setcreateTime(String time) {
        this.createTime = time;
    }
    
    public String getCreateTime() {
        return this.createTime;
    }
    
    public void setPraise(int count) {
        this.praise = count;
    }
    
    public int getPraise() {
        return this.praise;
    }
    
    public void setFavourite(int count) {
        this.favourite = count;
    }
    
    public int getFavourite() {
        return this.favourite;
    }
    
    public void setNickName(String name) {
        this.nickName = name;
    }
    
    public String getNickName() {
        return this.nickName;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public String getAvatar() {
        return this.avatar;
    }
    
}
