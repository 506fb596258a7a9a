/*
 * Shows a bottom sheet where the user picks one of three payment methods and then pays or cancels,
 * reporting the outcome to the host through PayListener. The host context must implement
 * PayListener, which onAttach checks. A "payType" code given through setArguments preselects a
 * method in refreshPayChecks, which falls back to Alipay when the code matches none. The shown
 * flag is set by both show overloads and cleared in onDismiss, so repeated show calls do not add
 * the sheet twice.
 */
package cn.beldevan.nilai.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * The attaching host, cast in onAttach; null until then.
     */
    private PayListener listener;
    /**
     * Toggled by hand in onClick so that exactly one stays checked once the view is set up.
     */
    private RadioButton alipayRadio, wechatRadio, unionPayRadio;
    /**
     * True from a successful show until onDismiss; both show overloads return early while it is
     * set.
     */
    private boolean shown = false;
    private int payType = 0;//1支付宝支付   4微信支付  5 银联支付


    /**
     * Implemented by the host: onPayTypeSelected receives the checked method and onPayCancelled
     * the cancel tap. The fragment does not dismiss itself after either callback.
     */
    public interface PayListener {
        void onPayTypeSelected(PayType payType);

        void onPayCancelled();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PayListener) {
            listener = (PayListener) context;
        } else {
            // Fails fast so that onClick never runs with a null listener.
            throw new RuntimeException(context.toString() + " must implement OnPayListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Sets the sheet to fully expanded once shown, instead of its collapsed peek height, by
        // looking up the support library's design_bottom_sheet container.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmen_pay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The whole rows take the taps; the radio buttons are updated only from onClick.
        RelativeLayout alipayLayout = (RelativeLayout) view.findViewById(R.id.rl_pay_alipay);
        alipayLayout.setOnClickListener(this);
        RelativeLayout wechatLayout = (RelativeLayout) view.findViewById(R.id.rl_pay_wechat);
        wechatLayout.setOnClickListener(this);
        RelativeLayout unionPayLayout = (RelativeLayout) view.findViewById(R.id.rl_pay_union_pay);
        unionPayLayout.setOnClickListener(this);

        alipayRadio = (RadioButton) view.findViewById(R.id.rb_pay_alipay);
        wechatRadio = (RadioButton) view.findViewById(R.id.rb_pay_wechat);
        unionPayRadio = (RadioButton) view.findViewById(R.id.rb_pay_union_pay);

        TextView pay = (TextView) view.findViewById(R.id.tv_pay);
        TextView unPay = (TextView) view.findViewById(R.id.tv_un_pay);

        pay.setOnClickListener(this);
        unPay.setOnClickListener(this);

        // Needs payType from setArguments and the radios found above.
        refreshPayChecks();
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Forwards the clicked view to MobileDispatcher, with this method's class, name and
        // signature strings, before handling it.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/PayFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.rl_pay_alipay:
            case R.id.rl_pay_wechat:
            case R.id.rl_pay_union_pay:
                //其中一个点击的时候，其余取消选中
                alipayRadio.setChecked(v.getId() == R.id.rl_pay_alipay);
                wechatRadio.setChecked(v.getId() == R.id.rl_pay_wechat);
                unionPayRadio.setChecked(v.getId() == R.id.rl_pay_union_pay);
                break;
            case R.id.tv_pay:
                //支付按钮
                if (alipayRadio.isChecked()) {
                    listener.onPayTypeSelected(PayType.ALIPay);
                } else if (wechatRadio.isChecked()) {
                    listener.onPayTypeSelected(PayType.WE_CHAT);
                } else if (unionPayRadio.isChecked()) {
                    listener.onPayTypeSelected(PayType.UNION_PAY);
                } else {
                    //未选择支付方式，提示需要选择支付方式
                    ToastUtils.showShort(getString(R.string.un_select_pay_type));
                }
                break;
            case R.id.tv_un_pay:
                // Only notifies the host; closing the sheet is left to it.
                this.listener.onPayCancelled();
                break;
            default:
                break;
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call before dismissal is ignored; the flag is set only after super.show
        // returns.
        if (!shown) {
            super.show(manager, tag);
            shown = true;
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns -1 instead of a commit id when already shown.
        if (shown) {
            return -1;
        }
        int id = super.show(transaction, tag);
        shown = true;
        return id;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the superclass handles dismissal, so the sheet can be shown again.
        shown = false;
        super.onDismiss(dialog);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Read at once; a bundle without "payType" yields 0, which matches no PayType and so leads
        // refreshPayChecks to select Alipay.
        payType = bundle.getInt("payType");
    }

    /**
     * 根据传入的支付方式刷新选中状态，无匹配时默认选中支付宝
     */
    private void refreshPayChecks() {
        //上次支付方式
        PayType lastPayType = PayType.getPayType(this.payType);
        //刷新显示
        alipayRadio.setChecked(lastPayType == PayType.ALIPay);
        wechatRadio.setChecked(lastPayType == PayType.WE_CHAT);
        unionPayRadio.setChecked(lastPayType == PayType.UNION_PAY);

        // Example: payType 4 checks only WeChat, while payType 0 gives null from getPayType,
        // leaves all three unchecked and reaches this fallback.
        if (!alipayRadio.isChecked() && !wechatRadio.isChecked() && !unionPayRadio.isChecked()) {
            alipayRadio.setChecked(true);
        }
    }


    /**
     * Each constant carries the integer code used in the "payType" argument.
     */
    public enum PayType {
        ALIPay(1), WE_CHAT(4), UNION_PAY(5);
        int payTypeInt;

        PayType(int num) {
            this.payTypeInt = num;
        }

        /**
         * Searches the constants in order; an unmatched code such as 2 returns null instead of
         * throwing.
         */
        public static PayType getPayType(int i) {
            for (PayType payType : PayType.values()) {
                if (payType.payTypeInt == i) {
                    return payType;
                }
            }
            return null;
        }

    }
}
