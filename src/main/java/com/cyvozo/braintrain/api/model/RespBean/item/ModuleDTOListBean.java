/*
 * Holds one module entry of a response and carries it between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed sequence, and the Parcel constructor reads them back
 * in that same sequence. CREATOR calls that constructor whenever a parcel is unpacked. Both
 * booleans travel as single bytes.
 */
package com.cyvozo.braintrain.api.model.RespBean.item;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleDTOListBean implements Parcelable {

    private String id;
    private String cId;
    private String courseDTOS;
    private String ageRange;
    private String moduleName;
    private String sort;
    private boolean lock;
    private String introduction;
    private String moduleImg;
    /**
     * Selection flag, parceled along with the response fields, so a checked state survives passing
     * the bean between screens.
     */
    private boolean isChecked;

    public ModuleDTOListBean() {

    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    /**
     * Returns the String field typed as Object, so callers must cast it to use it as text.
     */
    public Object getCourseDTOS() {
        return courseDTOS;
    }

    public void setCourseDTOS(String courseDTOS) {
        this.courseDTOS = courseDTOS;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getModuleImg() {
        return moduleImg;
    }

    public void setModuleImg(String moduleImg) {
        this.moduleImg = moduleImg;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public int describeContents() {
        // None of the written values are file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence must match the reads in the Parcel constructor field for field.
        // Inserting or reordering a field on one side only would shift every later read.
        dest.writeString(this.id);
        dest.writeString(this.cId);
        dest.writeString(this.courseDTOS);
        dest.writeString(this.ageRange);
        dest.writeString(this.moduleName);
        dest.writeString(this.sort);
        // A boolean is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(lock ? (byte) 1 : (byte) 0);
        dest.writeString(this.introduction);
        dest.writeString(this.moduleImg);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. For example, the seventh value
     * read is the lock byte, after id, cId, courseDTOS, ageRange, moduleName and sort.
     */
    protected ModuleDTOListBean(Parcel in) {
        this.id = in.readString();
        this.cId = in.readString();
        this.courseDTOS = in.readString();
        this.ageRange = in.readString();
        this.moduleName = in.readString();
        this.sort = in.readString();
        this.lock = in.readByte() != 0;
        this.introduction = in.readString();
        this.moduleImg = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ModuleDTOListBean> CREATOR = new Parcelable.Creator<ModuleDTOListBean>() {
        @Override
        public ModuleDTOListBean createFromParcel(Parcel source) {
            // Unpacks one bean per call by delegating to the Parcel constructor.
            return new ModuleDTOListBean(source);
        }

        @Override
        public ModuleDTOListBean[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new ModuleDTOListBean[size];
        }
    };

}
