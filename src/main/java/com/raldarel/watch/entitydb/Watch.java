/*
 * A bound watch, stored in the watch table and passed between screens as a Parcelable. Its watchID
 * is both the primary key and the ID that MySocketUtils puts into each command line. ip and port
 * give the address that line is sent to. HomeActivity puts the first stored Watch into an Intent,
 * which works through writeToParcel and the Parcel constructor.
 */
package com.raldarel.watch.entitydb;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 绑定的手表；ip 和 port 是给手表转发指令的服务器
 */
@DatabaseTable(tableName = "watch")
public class Watch implements Parcelable {
    /**
     * Column name of the primary key, for use with DbHelper.queryForEq and deleteByEq.
     */
    public static final String ID = "watchID";

    /**
     * Primary key, so createOrUpdate with the same watchID overwrites the stored watch.
     */
    @DatabaseField(id = true)
    private String watchID;
    @DatabaseField
    private String wID;
    @DatabaseField
    private String IMEI;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String sex;
    @DatabaseField
    private String relation;
    @DatabaseField
    private String phone;
    @DatabaseField
    private int electricity;
    @DatabaseField
    private int pedometerOnOFF;
    @DatabaseField
    private boolean manage;
    /**
     * Coordinates are kept as text, not numbers.
     */
    @DatabaseField
    private String lat;
    @DatabaseField
    private String lon;
    @DatabaseField
    private String ip;
    /**
     * 0 until set. MySocketUtils connects to this port together with ip.
     */
    @DatabaseField
    private int port;

    public Watch() {
    }

    /**
     * Field order must match writeToParcel exactly, or every later field reads the wrong value.
     */
    protected Watch(Parcel in) {
        watchID = in.readString();
        wID = in.readString();
        IMEI = in.readString();
        nickName = in.readString();
        sex = in.readString();
        relation = in.readString();
        phone = in.readString();
        electricity = in.readInt();
        pedometerOnOFF = in.readInt();
        // manage is written as 1 or 0, and any value other than 1 reads back as false.
        manage = in.readInt() == 1;
        lat = in.readString();
        lon = in.readString();
        ip = in.readString();
        port = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(watchID);
        dest.writeString(wID);
        dest.writeString(IMEI);
        dest.writeString(nickName);
        dest.writeString(sex);
        dest.writeString(relation);
        dest.writeString(phone);
        dest.writeInt(electricity);
        dest.writeInt(pedometerOnOFF);
        dest.writeInt(manage ? 1 : 0);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(ip);
        dest.writeInt(port);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Watch> CREATOR = new Creator<Watch>() {
        @Override
        public Watch createFromParcel(Parcel in) {
            return new Watch(in);
        }

        @Override
        public Watch[] newArray(int size) {
            return new Watch[size];
        }
    };

    public String getWatchID() {
        return watchID;
    }

    public void setWatchID(String watchID) {
        this.watchID = watchID;
    }

    public String getwID() {
        return wID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public String getRelation() {
        return relation;
    }

    public String getPhone() {
        return phone;
    }

    public int getElectricity() {
        return electricity;
    }

    public int getPedometerOnOFF() {
        return pedometerOnOFF;
    }

    public void setPedometerOnOFF(int pedometerOnOFF) {
        this.pedometerOnOFF = pedometerOnOFF;
    }

    public boolean isManage() {
        return manage;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
