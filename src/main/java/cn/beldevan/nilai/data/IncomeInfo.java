/*
 * Holds wallet figures: the balance, income totals, withdrawal status and message, and two alerts
 * that each have a title and content. The balance and totals are Strings, so any sum needs parsing
 * first.
 */
package cn.beldevan.nilai.data;

/**
 * 当地人我的钱包信息
 */
public class IncomeInfo {

    public String balance;
    public Income income;
    public int encashStatus;

    public String encashMessage;

    public class Income {

        public String historyTotal;
        public String monthTotal;
        public String monthIncome;
        public String monthAward;
        public String undoneIncome;
        public UndoneIncomeAlert undoneIncomeAlert;
        public ExplainAlert explainAlert;

        public class UndoneIncomeAlert {
            public String title;
            public String content;

        }

        public class ExplainAlert {
            public String title;
            public String content;

        }
    }
}
