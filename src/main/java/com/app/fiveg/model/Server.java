/*
 * Plain holder of one server's fields, all public and unvalidated. type is the only numeric field.
 */
package com.app.fiveg.model;

/**
 * One entry of the account's ip_bundle.
 */
public class Server {

    public String ip;
    public String bundleName;
    public String ipName;
    public String note;
    public String typeTxt;
    public String priority;
    public String config;
    public int type;
}
