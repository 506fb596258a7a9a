/*
 * A place with location, rating and source fields that can be passed between Android components as
 * a Parcelable and copied with clone. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor. Equality and
 * hash code depend only on name. Two places with the same name, or both with null names, are
 * therefore equal whatever their coordinates or ids.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable, Cloneable {

    public static final int TYPE_SERVICE = -100;//服务

    public String placeId;
    public int rating;
    public String types;
    public int source;
    public String address;
    public String spotCode;
    public String name;
    public String thirdId;
    public String lat;
    public String lng;
    public String spotId;
    public String spotName;
    public String cityName;
    public String placeType;
    public int type;

    public Place() {

    }

    /**
     * Reads must mirror writeToParcel's order (placeId, spotCode, rating, source and so on), since
     * a Parcel has no field names and is read by position. A new field has to be added at the same
     * position in both methods.
     */
    protected Place(Parcel in) {
        placeId = in.readString();
        spotCode = in.readString();
        rating = in.readInt();
        source = in.readInt();
        thirdId = in.readString();
        address = in.readString();
        name = in.readString();
        lat = in.readString();
        lng = in.readString();
        types = in.readString();
        placeType = in.readString();
        cityName = in.readString();
        spotName = in.readString();
        spotId = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(spotCode);
        dest.writeInt(rating);
        dest.writeInt(source);
        dest.writeString(thirdId);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(types);
        dest.writeString(placeType);
        dest.writeString(cityName);
        dest.writeString(spotName);
        dest.writeString(spotId);
        dest.writeInt(type);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Names are compared with null handled; a non-Place argument falls back to Object's
        // identity comparison.
        if (o instanceof Place) {
            Place p = (Place) o;
            return this.name == null ? p.name == null : this.name.equals(p.name);
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which fits equals treating two null names as equal.
        return this.name == null ? 0 : this.name.hashCode();
    }

    @Override
    public Object clone() {
        // Object.clone copies each field value into the new instance; if cloning throws, the trace
        // is printed and null is returned.
        Place place = null;
        try {
            place = (Place) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return place;
    }
}
