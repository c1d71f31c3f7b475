package com.valnedor.notification.bean;

/**
 * One usage document: a title and its text, shown by UseDocActivity.
 */
public class UseDoc {
    public String title;
    public String content;

    public UseDoc(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
