package cn.beldevan.nilai.data;

public class Plan {

    public String date;
    public String remark;
    public int hasCar;

    public long time;
    public int viewIndex;

    @Override
    public boolean equals(Object o) {
        // Plans are equal when their time values match; all other fields are ignored.
        if (o instanceof Plan) {
            return ((Plan) o).time == this.time;
        } else {
            return super.equals(o);
        }
    }

    // constant hash, equality is decided by equals()
    @Override
    public int hashCode() {
        return 0x42;
    }

}
