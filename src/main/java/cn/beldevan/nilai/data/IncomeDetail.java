/*
 * Holds a list of income records and the query filter types. IncomeDetailItem and its nested
 * DrawDetail implement Parcelable, so an item and its withdrawal detail can be written into a
 * Parcel and rebuilt. Each writeToParcel and its matching Parcel constructor must handle fields in
 * the same order.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 收入记录
 */
public class IncomeDetail {
    public List<IncomeDetailItem> list;
    public List<QueryTypeList> queryTypeList;

    /**
     * A non-static inner class, so each instance belongs to an enclosing IncomeDetail; it has no
     * Parcelable support.
     */
    public class QueryTypeList{
        public String name;
        public String key;
    }

    public static class IncomeDetailItem implements Parcelable{

        public int type;
        public String title;
        public String description;
        public String date;
        public String price;
        public String priceFlow;
        public String balance;
        /**
         * Optional withdrawal detail. It may be null and still survive parcelling, because
         * writeParcelable writes a null marker that readParcelable turns back into null.
         */
        public DrawDetail detail;

        public static class DrawDetail implements Parcelable{

            public int type;
            public String no;
            public String name;// 提现账号：收款人姓名
            public String date;
            public String price;
            public String status;
            public String bankCountry;//提现账号：开户国家
            public String bankSwift;//提现账号：银行代码
            public String bankIban;//提现账号：IBAN
            public String bankAddress;//提现账号：开户行地址
            public String bankName;// 提现账号：银行名称/开户银行
            public String bankProvince;// 银行所在省
            public String bankCity;// 银行所在市
            public String bankSubbranch;// 开户支行


            /**
             * Reads type, no, name, bankCountry, bankSwift, bankIban, bankAddress, date, price,
             * status, bankName, bankProvince, bankCity and bankSubbranch in that order. This
             * differs from the field declaration order but matches writeToParcel; reordering only
             * one side would shift values into the wrong fields.
             */
            protected DrawDetail(Parcel in) {
                type = in.readInt();
                no = in.readString();
                name = in.readString();
                bankCountry = in.readString();
                bankSwift = in.readString();
                bankIban = in.readString();
                bankAddress = in.readString();
                date = in.readString();
                price = in.readString();
                status = in.readString();
                bankName = in.readString();
                bankProvince = in.readString();
                bankCity = in.readString();
                bankSubbranch = in.readString();

            }

            /**
             * Empty constructor for building a detail by hand; all String fields start null and
             * type starts at 0.
             */
            public DrawDetail() {
            }

            /**
             * Lets readParcelable rebuild a DrawDetail from a Parcel.
             */
            public static final Creator<DrawDetail> CREATOR = new Creator<DrawDetail>() {
                @Override
                public DrawDetail createFromParcel(Parcel in) {
                    return new DrawDetail(in);
                }

                @Override
                public DrawDetail[] newArray(int size) {
                    return new DrawDetail[size];
                }
            };

            @Override
            public int describeContents() {
                // Returns 0 because no field holds a file descriptor.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                // Writes in the same order the Parcel constructor reads; a new field must be added
                // at the same position in both.
                parcel.writeInt(type);
                parcel.writeString(no);
                parcel.writeString(name);
                parcel.writeString(bankCountry);
                parcel.writeString(bankSwift);
                parcel.writeString(bankIban);
                parcel.writeString(bankAddress);
                parcel.writeString(date);
                parcel.writeString(price);
                parcel.writeString(status);
                parcel.writeString(bankName);
                parcel.writeString(bankProvince);
                parcel.writeString(bankCity);
                parcel.writeString(bankSubbranch);

            }
        }

        public IncomeDetailItem() {
            super();
        }

        protected IncomeDetailItem(Parcel in) {
            type = in.readInt();
            title = in.readString();
            description = in.readString();
            date = in.readString();
            price = in.readString();
            priceFlow = in.readString();
            balance = in.readString();
            // DrawDetail's class loader lets the Parcel find DrawDetail's CREATOR for the nested
            // object.
            detail = in.readParcelable(DrawDetail.class.getClassLoader());
        }

        public static final Creator<IncomeDetailItem> CREATOR = new Creator<IncomeDetailItem>() {
            @Override
            public IncomeDetailItem createFromParcel(Parcel in) {
                return new IncomeDetailItem(in);
            }

            @Override
            public IncomeDetailItem[] newArray(int size) {
                return new IncomeDetailItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(type);
            parcel.writeString(title);
            parcel.writeString(description);
            parcel.writeString(date);
            parcel.writeString(price);
            parcel.writeString(priceFlow);
            parcel.writeString(balance);
            // Written last to match the read order; the flags argument is passed on to the nested
            // object.
            parcel.writeParcelable(detail, i);
        }
    }
}
