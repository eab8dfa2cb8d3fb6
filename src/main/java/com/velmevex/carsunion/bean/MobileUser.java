/*
 * Holds one user's profile fields plus lists of roles, site points and cars, and can be passed
 * between Android components as a Parcelable. writeToParcel writes fourteen scalar fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The three lists are not written, so a copy rebuilt from a parcel starts with null lists
 * until they are set or lazily created by their getters.
 */
package com.velmevex.carsunion.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MobileUser implements Parcelable {

    private String position;
    private int sex;
    private String perBelong;
    private String remark;
    private String Account;
    private int UserID;
    private String userHeadImage;
    private String jobNum;
    private int flag;
    private String nick;
    private String Name;
    private int CUserID;
    private int companyID;
    private String birthDate;
    /**
     * Unlike pointids and cars, getRoles returns this as it stands, so callers can receive null.
     */
    private List<RolesBean> roles;
    private List<SitePoint> pointids;
    private List<CarsBean> cars;

    /**
     * Reads fields in exactly the order writeToParcel writes them. The stream carries no field
     * names, so adding, removing or reordering a field on one side only shifts every later value
     * into the wrong field. The three lists stay null here.
     */
    protected MobileUser(Parcel in) {
        position = in.readString();
        sex = in.readInt();
        perBelong = in.readString();
        remark = in.readString();
        Account = in.readString();
        UserID = in.readInt();
        userHeadImage = in.readString();
        jobNum = in.readString();
        flag = in.readInt();
        nick = in.readString();
        Name = in.readString();
        CUserID = in.readInt();
        companyID = in.readInt();
        birthDate = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Creator<MobileUser> CREATOR = new Creator<MobileUser>() {
        @Override
        public MobileUser createFromParcel(Parcel in) {
            return new MobileUser(in);
        }

        @Override
        public MobileUser[] newArray(int size) {
            return new MobileUser[size];
        }
    };

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPerBelong() {
        return perBelong;
    }

    public void setPerBelong(String perBelong) {
        this.perBelong = perBelong;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUserHeadImage() {
        return userHeadImage;
    }

    public void setUserHeadImage(String userHeadImage) {
        this.userHeadImage = userHeadImage;
    }

    public String getJobNum() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getCUserID() {
        return CUserID;
    }

    public void setCUserID(int CUserID) {
        this.CUserID = CUserID;
    }

    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public List<RolesBean> getRoles() {
        return roles;
    }

    public void setRoles(List<RolesBean> roles) {
        this.roles = roles;
    }

    /**
     * Creates and stores an empty list on first call when none was set, so items a caller adds to
     * the returned list are kept. After setPointids(null), the next call does the same again.
     */
    public List<SitePoint> getPointids() {
        if(pointids==null){
            pointids=new ArrayList<>();
        }
        return pointids;
    }

    public void setPointids(List<SitePoint> pointids) {
        this.pointids = pointids;
    }

    /**
     * Follows the same lazy empty-list rule as getPointids.
     */
    public List<CarsBean> getCars() {
        if(cars==null){
            cars=new ArrayList<>();
        }
        return cars;
    }

    public void setCars(List<CarsBean> cars) {
        this.cars = cars;
    }

    /**
     * Role entry held in roles. It is not Parcelable, and MobileUser does not write it to a
     * parcel.
     */
    public static class RolesBean {

        private int roleID;
        private int systemID;
        private String roleName;

        public int getSystemID() {
            return systemID;
        }

        public void setSystemID(int systemID) {
            this.systemID = systemID;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public int getRoleID() {
            return roleID;
        }

        public void setRoleID(int roleID) {
            this.roleID = roleID;
        }
    }

    /**
     * Car entry held in cars. Its UserID is a String, while MobileUser keeps its own UserID as an
     * int.
     */
    public static class CarsBean {

        private String busid;
        private String UserID;
        private String plateNum;

        public String getBusid() {
            return busid;
        }

        public void setBusid(String busid) {
            this.busid = busid;
        }

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public void setPlateNum(String plateNum) {
            this.plateNum = plateNum;
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor line for line. The flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(position);
        dest.writeInt(sex);
        dest.writeString(perBelong);
        dest.writeString(remark);
        dest.writeString(Account);
        dest.writeInt(UserID);
        dest.writeString(userHeadImage);
        dest.writeString(jobNum);
        dest.writeInt(flag);
        dest.writeString(nick);
        dest.writeString(Name);
        dest.writeInt(CUserID);
        dest.writeInt(companyID);
        dest.writeString(birthDate);
    }
}
