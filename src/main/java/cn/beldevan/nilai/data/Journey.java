/*
 * Holds a journey list in which each Info entry has a demand summary, a journey reference, and the
 * int codes viewType and forwardType. Every nested type is final and holds only public fields.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public final class Journey {
    public String journeyExampleId;
    public int canDemandAdd;
    public String cardText;
    public List<Info> list;

    public static final class Info {
        /**
         * Starts at 0, the same as the int default.
         */
        public int viewType = 0;
        public DemandInfo demandInfo;
        public JourneyInfo journeyInfo;
        public int forwardType;

        public static final class DemandInfo {
            public int demandId;
            public String title;
            public String subTitle;
            public String days;
            public String startDate;
            public String updateText;
            public String operText;
            public int canEdit;
            /**
             * Title and value pairs that make up the demand summary.
             */
            public List<TV> list;
        }

        public static final class JourneyInfo {
            public int journeyId;
            public int status;
        }

        public static final class TV {
            public String title;
            public String value;
        }
    }
}
