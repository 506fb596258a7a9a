/*
 * Runs the income-withdrawal form, where the user picks one of four payout methods (Alipay,
 * PayPal, domestic bank or overseas bank), fills in that method's account fields and a password,
 * and submits. The presenter is created in onCreate and its loaded draw data is pulled back
 * through getIncomeDraw(). loadExistingDraw must run after that data exists: it builds the bank,
 * country and address pickers, checks the radio button for the last used type and pre-fills saved
 * accounts. Every input is watched so the commit button stays enabled only while the selected
 * method's required fields and the password are non-blank. Submission turns the visible fields
 * into one IncomeDrawList item, and onWithdrawResult handles the server's reply.
 */
package cn.beldevan.nilai.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.IncomeDraw;
import cn.beldevan.nilai.dialog.AddressDialog;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.presenter.IncomeDrawPresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IncomeDrawActivity extends BaseActivity implements TextWatcher, View.OnClickListener, OptionDialog.OnOptionClickListener {

    /**
     * Key of the intent extra holding the balance as a string; it is read once in onCreate and
     * only used for display.
     */
    public static final String EXTRA_BALANCE = "balance";

    private EditText alipayNameEdit;                //支付宝姓名
    private EditText alipayAccountEdit;             //支付宝账号
    private EditText paypalAccountEdit;             //paypal 账号
    private EditText inlandNameEdit;                //国内银行 姓名
    private EditText inlandSubbranchEdit;           //国内银行 支行
    private EditText inlandAccountEdit;             //国内银行 银行账号
    private EditText overseasNameEdit;              //海外银行 银行账户名称
    private EditText overseasBankEdit;              //海外银行 swift
    private EditText overseasIbanEdit;              //海外银行 iban
    private EditText overseasAccountEdit;           //海外银行 账号
    private EditText overseasAddressEdit;           //海外银行 地址
    private EditText passwordEdit;                  //账户密码
    private TextView commitButton;

    private String balance;

    private TextView feeText;
    private TextView bankText;
    private TextView countryText;
    private TextView addressText;
    private IncomeDrawPresenter drawPresenter;

    private OptionDialog bankDialog;
    private OptionDialog countryDialog;
    private AddressDialog addressDialog;

    private RadioGroup typeGroup;
    /**
     * Maps the numeric payout type codes used by IncomeDraw to the radio button ids for the same
     * methods.
     */
    private SparseIntArray radioIdMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_draw);
        balance = getIntent().getStringExtra(EXTRA_BALANCE);

        // Type codes: 1 Alipay, 2 domestic bank, 3 PayPal, 4 overseas bank; buildDrawItem writes
        // the same codes back.
        radioIdMap = new SparseIntArray(4);
        radioIdMap.put(1, R.id.rb_alipay);
        radioIdMap.put(3, R.id.rb_paypal);
        radioIdMap.put(2, R.id.rb_inland);
        radioIdMap.put(4, R.id.rb_overseas);

        drawPresenter = new IncomeDrawPresenter(this);
        // The load starts before initViews, so the radio listener below treats a null
        // getIncomeDraw() as data not yet available and skips the fee and button updates.
        drawPresenter.loadIncomeDraw();

        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setOnClickListener(this);

        TextView moneyText = ViewFinder.find(this, R.id.tv_money);                 //收益金额
        // Shows the balance extra through the rmb_string format resource.
        moneyText.setText(getString(R.string.rmb_string, balance));

        feeText = ViewFinder.find(this, R.id.tv_point);

        alipayNameEdit = ViewFinder.find(this, R.id.et_alipay_name);               //支付宝 姓名
        alipayNameEdit.addTextChangedListener(this);

        alipayAccountEdit = ViewFinder.find(this, R.id.et_alipay_account);         //支付宝 账号
        alipayAccountEdit.addTextChangedListener(this);

        paypalAccountEdit = ViewFinder.find(this, R.id.et_paypal_no);              //Paypal 账号
        paypalAccountEdit.addTextChangedListener(this);

        inlandNameEdit = ViewFinder.find(this, R.id.et_inland_name);               //国内银行 姓名
        inlandNameEdit.addTextChangedListener(this);

        bankText = ViewFinder.find(this, R.id.tv_inland_bank);                     //国内银行
        // These three TextViews are never typed into; they are watched because the pickers set
        // their text, and that must also re-run updateCommitEnabled.
        bankText.addTextChangedListener(this);
        bankText.setOnClickListener(this);

        addressText = ViewFinder.find(this, R.id.tv_inland_bank_address);          //国内支行地址
        addressText.addTextChangedListener(this);
        addressText.setOnClickListener(this);

        inlandSubbranchEdit = ViewFinder.find(this, R.id.et_inland_subsidiary_bank);//国内银行 支行
        inlandSubbranchEdit.addTextChangedListener(this);

        inlandAccountEdit = ViewFinder.find(this, R.id.et_inland_accounts);        // 国内银行 银行账号
        inlandAccountEdit.addTextChangedListener(this);

        overseasNameEdit = ViewFinder.find(this, R.id.et_overseas_name);           // 海外银行 银行账户名称
        overseasNameEdit.addTextChangedListener(this);

        countryText = ViewFinder.find(this, R.id.tv_overseas_bank_country);        // 海外银行 所在地
        countryText.addTextChangedListener(this);
        countryText.setOnClickListener(this);

        overseasBankEdit = ViewFinder.find(this, R.id.et_overseas_bank);           //海外银行 swift
        overseasBankEdit.addTextChangedListener(this);

        overseasIbanEdit = ViewFinder.find(this, R.id.et_overseas_iban);           //海外银行 iban
        overseasIbanEdit.addTextChangedListener(this);

        overseasAccountEdit = ViewFinder.find(this, R.id.et_overseas_accounts);    //海外银行 账号
        overseasAccountEdit.addTextChangedListener(this);

        overseasAddressEdit = ViewFinder.find(this, R.id.et_overseas_address);     //海外银行 地址
        overseasAddressEdit.addTextChangedListener(this);

        passwordEdit = ViewFinder.find(this, R.id.et_password);                    //用户密码
        passwordEdit.addTextChangedListener(this);

        commitButton = ViewFinder.find(this, R.id.tv_commit);
        commitButton.setOnClickListener(this);


        typeGroup = ViewFinder.find(this, R.id.radio_group);
        KeyboardUtils.hideOnTouch(typeGroup);
        final LinearLayout alipayLayout = ViewFinder.find(this, R.id.ll_draw_alipay);
        final LinearLayout paypalLayout = ViewFinder.find(this, R.id.ll_draw_paypal);
        final LinearLayout inlandLayout = ViewFinder.find(this, R.id.ll_draw_inland);
        final LinearLayout overseasLayout = ViewFinder.find(this, R.id.ll_draw_overseas);

        // Shows only the layout of the checked method. It also fires when loadExistingDraw calls
        // check(), which is how the saved type's form appears.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //监控上报
                List<Object> args = new ArrayList<>();
                args.add(group);
                args.add(Integer.valueOf(checkedId));
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/IncomeDrawActivity$1",
                        "onCheckedChanged", "onCheckedChanged(Landroid/widget/RadioGroup;I)V");
                alipayLayout.setVisibility(checkedId == R.id.rb_alipay ? View.VISIBLE : View.GONE);
                paypalLayout.setVisibility(checkedId == R.id.rb_paypal ? View.VISIBLE : View.GONE);
                inlandLayout.setVisibility(checkedId == R.id.rb_inland ? View.VISIBLE : View.GONE);
                overseasLayout.setVisibility(checkedId == R.id.rb_overseas ? View.VISIBLE : View.GONE);
                // Fee and button state depend on the loaded draw, so before it arrives switching
                // methods only changes which layout is visible.
                IncomeDraw draw = drawPresenter.getIncomeDraw();
                if (draw != null) {
                    updateFee(checkedId, draw);
                    updateCommitEnabled();
                }
            }
        });
    }

    /**
     * 更新提现 手续费
     *
     * @param checkedId 选中的 RadioButton id
     * @param draw      提现信息
     */
    private void updateFee(int checkedId, IncomeDraw draw) {
        // Relies on draw.list holding at least four entries ordered by type code, so the index is
        // code minus one: Alipay 0, domestic 1, PayPal 2, overseas 3.
        ArrayList<IncomeDraw.IncomeDrawList> lists = draw.list;
        if (checkedId == R.id.rb_alipay) {
            feeText.setText(lists.get(0).fee);
        } else if (checkedId == R.id.rb_paypal) {
            feeText.setText(lists.get(2).fee);
        } else if (checkedId == R.id.rb_inland) {
            feeText.setText(lists.get(1).fee);
        } else if (checkedId == R.id.rb_overseas) {
            feeText.setText(lists.get(3).fee);
        }
    }

    /**
     * 初始化dialog
     */
    private void initDialogs() {
        // Needs the draw data to be loaded, because it dereferences getIncomeDraw().data directly.
        // Each option's id is its position in the comma-separated list, so "A,B,C" becomes A→0,
        // B→1, C→2. Only the option text is used later.
        int i;
        String[] str;
        bankDialog = new OptionDialog(this);
        bankDialog.setTitle(getResources().getString(R.string.select_bank));
        str = drawPresenter.getIncomeDraw().data.bankName.split(",");
        LinkedList<OptionDialog.Option> bankOptionList = new LinkedList<>();
        for (i = 0; i < str.length; ++i) {
            bankOptionList.add(new OptionDialog.Option(str[i], i));
        }
        bankDialog.setOptions(bankOptionList);
        bankDialog.setOnOptionClickListener(this);

        countryDialog = new OptionDialog(this);
        countryDialog.setTitle(getResources().getString(R.string.select_country));
        str = drawPresenter.getIncomeDraw().data.bankCountry.split(",");
        LinkedList<OptionDialog.Option> countryOptionList = new LinkedList<>();
        for (i = 0; i < str.length; ++i) {
            countryOptionList.add(new OptionDialog.Option(str[i], i));
        }
        countryDialog.setOptions(countryOptionList);
        countryDialog.setOnOptionClickListener(this);

        addressDialog = new AddressDialog(this);
        addressDialog.setNativeSelectListener(new AddressDialog.NativeSelectListener() {
            @Override
            public void onSelected(String province, String city) {
                // Province and city are joined with exactly two spaces. buildDrawItem splits on
                // that same separator, so both places must keep the same format.
                addressText.setText(String.format("%s  %s", province, city));
            }
        });
    }

    /**
     * 已有提现信息时预加载
     */
    public void loadExistingDraw() {
        // Until this runs the three picker dialogs are null, and onClick ignores taps on the bank,
        // country and address fields.
        initDialogs();
        IncomeDraw draw = drawPresenter.getIncomeDraw();
        if (draw != null) {
            // Selects the last used method, which runs the radio listener to show its layout and
            // fee before the saved values are filled in below.
            typeGroup.check(radioIdMap.get(draw.lastType));
            // Each setText fires afterTextChanged, so the commit button is re-evaluated as the
            // fields fill, not only at the end.
            for (IncomeDraw.IncomeDrawList list : draw.list) {
                if (list.type == 1) {
                    if (draw.lastType == 1) {
                        feeText.setText(list.fee);
                    }
                    // A saved method counts as present only when its name is non-empty; PayPal has
                    // no name field, so its check uses the account number instead.
                    if (!TextUtils.isEmpty(list.name)) {
                        alipayNameEdit.setText(list.name);
                        alipayAccountEdit.setText(list.no);
                    }
                } else if (list.type == 2) {
                    if (!TextUtils.isEmpty(list.name)) {
                        inlandNameEdit.setText(list.name);
                        bankText.setText(list.bankName);
                        addressText.setText(String.format("%s  %s", list.bankProvince, list.bankCity));
                        inlandSubbranchEdit.setText(list.bankSubbranch);
                        inlandAccountEdit.setText(list.no);
                    }
                } else if (list.type == 3) {
                    if (!TextUtils.isEmpty(list.no)) {
                        paypalAccountEdit.setText(list.no);
                    }
                } else if (list.type == 4) {
                    if (!TextUtils.isEmpty(list.name)) {
                        overseasNameEdit.setText(list.name);
                        countryText.setText(list.bankCountry);
                        overseasBankEdit.setText(list.bankSwift);
                        overseasIbanEdit.setText(list.bankIban);
                        overseasAccountEdit.setText(list.no);
                        // A null saved address is shown as an empty field.
                        overseasAddressEdit.setText(list.bankAddress == null ? "" : list.bankAddress);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        //监控上报
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/IncomeDrawActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        // The toolbar is registered as the click listener's owner, so its back button id reaches
        // this switch as well.
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;

            case R.id.tv_inland_bank:
                // Guards the case where the pickers have not been built yet because the draw data
                // has not loaded.
                if (bankDialog != null)
                    bankDialog.show();
                break;

            case R.id.tv_overseas_bank_country:
                if (countryDialog != null)
                    countryDialog.show();
                break;

            case R.id.tv_inland_bank_address:
                if (addressDialog != null)
                    addressDialog.show();
                break;

            case R.id.tv_commit:
                IncomeDraw.IncomeDrawList drawItem = buildDrawItem();
                // The password is sent as typed beside the item, never stored in it.
                drawPresenter.submitDraw(drawItem, passwordEdit.getText().toString());
                break;
        }
    }

    /**
     * 返回页面上设置的提现信息
     *
     * @return incomeDraw
     */
    private IncomeDraw.IncomeDrawList buildDrawItem() {
        // The checked radio id decides which fields are copied. If no button is checked, the item
        // is returned with none of its fields set here.
        int type = typeGroup.getCheckedRadioButtonId();
        IncomeDraw draw = new IncomeDraw();
        // IncomeDrawList is an inner class, so a throwaway IncomeDraw is created only to serve as
        // its enclosing instance.
        IncomeDraw.IncomeDrawList list = draw.new IncomeDrawList();

        if (type == R.id.rb_alipay) {
            list.type = 1;
            list.no = alipayAccountEdit.getText().toString().trim();
            list.name = alipayNameEdit.getText().toString().trim();
        } else if (type == R.id.rb_paypal) {
            list.type = 3;
            list.no = paypalAccountEdit.getText().toString().trim();
        } else if (type == R.id.rb_inland) {
            list.type = 2;
            list.name = inlandNameEdit.getText().toString().trim();
            list.no = inlandAccountEdit.getText().toString().trim();
            list.bankSubbranch = inlandSubbranchEdit.getText().toString().trim();
            // Reverses the two-space "province  city" format written by the address picker and
            // loadExistingDraw. For example "Guangdong  Shenzhen" gives province "Guangdong" and
            // city "Shenzhen".
            String[] address = addressText.getText().toString().trim().split("  ");
            list.bankProvince = address[0];
            list.bankCity = address[1];
            list.bankName = bankText.getText().toString().trim();
        } else if (type == R.id.rb_overseas) {
            list.type = 4;
            list.name = overseasNameEdit.getText().toString().trim();
            list.no = overseasAccountEdit.getText().toString().trim();
            list.bankCountry = countryText.getText().toString().trim();
            list.bankSwift = overseasBankEdit.getText().toString().trim();
            list.bankIban = overseasIbanEdit.getText().toString().trim();
            list.bankAddress = overseasAddressEdit.getText().toString().trim();
        }

        return list;
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are dismissed before the activity is torn down, so their windows
        // do not stay attached to a finished activity.
        if (bankDialog != null && bankDialog.isShowing()) {
            bankDialog.dismiss();
        }
        if (countryDialog != null && countryDialog.isShowing()) {
            countryDialog.dismiss();
        }
        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onOptionClick(Dialog dialog, OptionDialog.Option option, int which) {
        //监控上报
        List<Object> args = new ArrayList<>();
        args.add(dialog);
        args.add(option);
        args.add(Integer.valueOf(which));
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/IncomeDrawActivity", "onItemClick",
                "onItemClick(Landroid/app/Dialog;Lcn/beldevan/nilai/dialog/OptionDialog$Option;I)V");
        // Both option pickers share this listener, and the source dialog is told apart by
        // identity. The address picker reports through its own listener instead.
        if (dialog == bankDialog) {
            bankText.setText(option.text);
        } else if (dialog == countryDialog) {
            countryText.setText(option.text);
        }
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    private boolean isEmpty2(TextView textView) {
        return textView.getText().toString().trim().isEmpty();
    }

    /**
     * 根据填写的信息 确定提交按钮 是否可以点击
     */
    private void updateCommitEnabled() {
        // A blank password always disables the button. Otherwise only the checked method's fields
        // count. With no method checked, the button keeps its previous state.
        int type = typeGroup.getCheckedRadioButtonId();
        if (passwordEdit.getText().toString().trim().isEmpty()) {
            commitButton.setEnabled(false);
        } else if (type == R.id.rb_alipay) {
            commitButton.setEnabled(!(isEmpty2(alipayNameEdit) || isEmpty2(alipayAccountEdit)));
        } else if (type == R.id.rb_paypal) {
            commitButton.setEnabled(!isEmpty2(paypalAccountEdit));
        } else if (type == R.id.rb_inland) {
            commitButton.setEnabled(!(isEmpty2(inlandNameEdit) || isEmpty2(bankText) || isEmpty2(addressText)
                    || isEmpty2(inlandSubbranchEdit) || isEmpty2(inlandAccountEdit)));
        } else if (type == R.id.rb_overseas) {
            // The IBAN field is not among the required overseas fields.
            commitButton.setEnabled(!(isEmpty2(overseasNameEdit) || isEmpty2(countryText) || isEmpty2(overseasBankEdit)
                    || isEmpty2(overseasAccountEdit) || isEmpty2(overseasAddressEdit)));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every watched field funnels here, so any edit re-checks whether submission is allowed.
        updateCommitEnabled();
    }

    /**
     * The code must be non-null, because switching on a null String throws. "0" marks success: the
     * result is set to OK, the isUsedIncome preference is stored and the screen closes. "25"
     * reports a wrong password and keeps the form open. Any other code shows a generic request
     * error.
     */
    public void onWithdrawResult(String resultCode) {
        switch (resultCode) {
            case "0":
                setResult(RESULT_OK);
                ToastUtils.showShort(getString(R.string.request_succeed));
                PreferenceUtil.put("isUsedIncome", Boolean.valueOf(true));
                finish();
                break;

            case "25":
                ToastUtils.showShort(getString(R.string.toast_error_password));
                break;

            default:
                ToastUtils.showLong(getString(R.string.toast_error_request));
                break;
        }
    }
}
