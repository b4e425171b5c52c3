/*
 * Parcelable data for one entry on the map: a position, display and contact fields, an ip and
 * port, and two image resource IDs for the normal and pressed head. The head-grid adapter chooses
 * between the two images. Parcel support lets an entry travel inside an Intent or Bundle.
 */
package com.raldarel.watch.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * 地图上的一项：自己或一块手表
 */
public class LocationUserInfoEntity implements Parcelable {
    private LatLng latLng;
    private String nickName;
    private String watchID;
    private String phone;
    /**
     * Plain ints with no range checks here.
     */
    private int isManager;
    private int sex;
    private String ip;
    private int port;
    /**
     * Drawable resource IDs passed to ImageView.setImageResource by the head-grid adapter; each is
     * 0 until set.
     */
    private int headView;
    private int headView_press;

    public LocationUserInfoEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field has to be added at
     * the same place in both, or every later field reads the wrong value.
     */
    protected LocationUserInfoEntity(Parcel in) {
        // LatLng is Parcelable itself and needs its own class loader here; a null latLng written
        // by writeParcelable reads back as null.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        nickName = in.readString();
        watchID = in.readString();
        phone = in.readString();
        isManager = in.readInt();
        sex = in.readInt();
        ip = in.readString();
        port = in.readInt();
        headView = in.readInt();
        headView_press = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(latLng, flags);
        dest.writeString(nickName);
        dest.writeString(watchID);
        dest.writeString(phone);
        dest.writeInt(isManager);
        dest.writeInt(sex);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(headView);
        dest.writeInt(headView_press);
    }

    @Override
    public int describeContents() {
        // No file descriptors are inside, so there are no special contents to report.
        return 0;
    }

    /**
     * Required by the Parcelable contract so Intents and Bundles can rebuild entries.
     */
    public static final Creator<LocationUserInfoEntity> CREATOR = new Creator<LocationUserInfoEntity>() {
        @Override
        public LocationUserInfoEntity createFromParcel(Parcel in) {
            return new LocationUserInfoEntity(in);
        }

        @Override
        public LocationUserInfoEntity[] newArray(int size) {
            return new LocationUserInfoEntity[size];
        }
    };

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getWatchID() {
        return watchID;
    }

    public void setWatchID(String watchID) {
        this.watchID = watchID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public void setSex(int sex) {
        this.sex = sex;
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

    public int getHeadView() {
        return headView;
    }

    public void setHeadView(int headView) {
        this.headView = headView;
    }

    public int getHeadView_press() {
        return headView_press;
    }

    public void setHeadView_press(int headView_press) {
        this.headView_press = headView_press;
    }
}
