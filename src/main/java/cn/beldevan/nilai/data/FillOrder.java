/*
 * Holds the data for filling in an order as plain public fields grouped into nested entities: trip
 * details, order pricing, a payment request, sharing info, coupons and passenger contact info.
 * Only PassengerInfoEntity implements Parcelable, so of all these parts only the passenger details
 * can be written into an Android Parcel and rebuilt from it.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FillOrder {

    public String status;
    public DetailEntity detail;
    public OrderEntity order;
    public PayEntity pay;
    public ShareInfoEntity shareInfo;
    public List<Coupon> couponList;
    public String orderSource;
    public PassengerInfoEntity passengerInfo;

    public static class DetailEntity {

        public int hasCar;
        public String carDate;
        public String carInfo;
        public String orderType;
        public String title;
        public String destination;
        public String serviceDate;
        public String serviceId;
        public String meetAddress;
        public String airport;
        public String flightNo;
        public String flightEnd;
        public String type;
        public String flightStartDay;
        public String flightEndDay;
        public int adultCount;
        public int childCount;

    }

    public static class OrderEntity {

        public String orderNo;
        public String unitPrice;
        public String price;
        public String oriPrice;
        public String priceCompute;
        public String remark;
        public int childSeatCount;
        public int wheelchairCount;
        public String childSeatPrice;
        public String wheelchairPrice;
        public int days;
        public String refundPolicy;
        public String icePrice;

    }

    public static class PayEntity {

        public int payType;
        public String orderNo;
        public String subject;
        public String body;
        public String notifyUrl;
    }

    public static class ShareInfoEntity {

        public String status;
        public int hasShared;
        public int canShare;
        public String title;
        public String description;
        public String image;
        public String url;
        public String price;
    }

    /**
     * Passenger contact details that can cross a Parcel; its six String fields are written and
     * read in one fixed order.
     */
    public static class PassengerInfoEntity implements Parcelable{

        public String name;
        public String phone;
        public String phoneCode;
        public String idCard;
        public String passport;
        public String mail;

        /**
         * No-argument constructor for building an empty instance by hand; every field starts as
         * null.
         */
        public PassengerInfoEntity() {

        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Fields are written as name, phone, phoneCode, idCard, passport, mail. The Parcel
            // constructor must read them in exactly this order, or values land in the wrong
            // fields. A null String is written as null and read back as null.
            parcel.writeString(name);
            parcel.writeString(phone);
            parcel.writeString(phoneCode);
            parcel.writeString(idCard);
            parcel.writeString(passport);
            parcel.writeString(mail);
        }

        protected PassengerInfoEntity(Parcel in) {
            // Reads in the same order as writeToParcel. A new field must be added at the same
            // position in both methods.
            name = in.readString();
            phone = in.readString();
            phoneCode = in.readString();
            idCard = in.readString();
            passport = in.readString();
            mail = in.readString();
        }

        /**
         * Lets Android rebuild instances from a Parcel and allocate typed arrays of them.
         */
        public static final Creator<PassengerInfoEntity> CREATOR = new Creator<PassengerInfoEntity>() {
            @Override
            public PassengerInfoEntity createFromParcel(Parcel in) {
                return new PassengerInfoEntity(in);
            }

            @Override
            public PassengerInfoEntity[] newArray(int size) {
                return new PassengerInfoEntity[size];
            }
        };
    }
}
