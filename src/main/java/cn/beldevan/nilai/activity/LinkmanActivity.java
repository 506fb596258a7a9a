/*
 * Collects one passenger's contact details in a form and returns them to the caller as a
 * FillOrder.PassengerInfoEntity. A PASSENGER_INFO_ENTITY extra, when present, pre-fills the
 * fields. The activity is the TextWatcher for the four required views (name, mobile phone, phone
 * code and passport number) and rechecks the commit button after each change; ID card and email
 * are optional and unwatched. The phone code is picked in a WorldPhoneCodeFragment dialog whose
 * callback writes into tv_world_phone_code. Commit packs the trimmed values into a new entity
 * under the same key and finishes with RESULT_OK.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.FillOrder;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.library.fragment.WorldPhoneCodeFragment;

/**
 *
 * 新建联系人
 */
public class LinkmanActivity extends BaseActivity implements TextWatcher,WorldPhoneCodeFragment.OnPhoneCodeSelectListener
{
    /**
     * Key for both the incoming entity and the result extra, so callers read the result under the
     * same name.
     */
    public static final String PASSENGER_INFO_ENTITY = "passengerInfoEntity";

    private EditText et_name;
    private EditText et_mobile_phone;
    private EditText et_id_card;
    private EditText et_email;
    private EditText et_passport_no;

    private TextView tv_world_phone_code;
    private TextView tv_commit;
    private WorldPhoneCodeFragment worldPhoneCodeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkman);

        // Order matters: initListener uses the fields initView assigns. initIntentData runs after
        // the watchers are attached, so pre-filled text already triggers checkCommitButton.
        initView();
        initListener();
        initIntentData();
    }

    private void initView(){
        tv_world_phone_code = ViewFinder.findView(this, R.id.tv_world_phone_code);
        TextView tv_un_necessary_project = ViewFinder.findView(this, R.id.tv_un_necessary_project);

        // Puts the HTML-formatted hint on its own line under the view's existing text.
        tv_un_necessary_project.append("\n");
        tv_un_necessary_project.append(Html.fromHtml(getString(R.string.un_necessary_project_point)));

        et_name = ViewFinder.findView(this, R.id.et_name);
        et_mobile_phone = ViewFinder.findView(this, R.id.et_mobile_phone);
        et_id_card = ViewFinder.findView(this, R.id.et_id_card);
        et_email = ViewFinder.findView(this, R.id.et_email);
        et_passport_no = ViewFinder.findView(this, R.id.et_passport_no);
        tv_commit = ViewFinder.findView(this, R.id.tv_commit);
    }

    private void initListener(){
        ((ActionToolBar)ViewFinder.findView(this, R.id.action_bar)).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                // The listener sits on the whole toolbar and acts only for the view whose id is
                // btn_back.
                if (v.getId() == R.id.btn_back)
                {
                    onBackPressed();
                }
            }
        });

        et_name.addTextChangedListener(this);
        et_mobile_phone.addTextChangedListener(this);
        tv_world_phone_code.addTextChangedListener(this);
        et_passport_no.addTextChangedListener(this);

        tv_world_phone_code.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                showWorldPhoneCodeFragment();
            }
        });

        tv_commit.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                commit();
            }
        });
    }

    private void showWorldPhoneCodeFragment()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Created once, with this activity as its selection listener, and reused on later taps.
        if (worldPhoneCodeFragment == null)
        {
            worldPhoneCodeFragment = WorldPhoneCodeFragment.newInstance(this);
        }

        worldPhoneCodeFragment.show(ft, null);
    }

    private void initIntentData(){
        Bundle bundle = getIntent().getExtras();
        // With no entity, checkCommitButton is not called here, so the button keeps the layout's
        // enabled state until the first edit in a watched view.
        if(bundle != null){
            FillOrder.PassengerInfoEntity passengerInfoEntity = bundle.getParcelable(PASSENGER_INFO_ENTITY);

            if(passengerInfoEntity != null){
                updateUI(passengerInfoEntity);
                checkCommitButton();
            }
        }
    }

    private void updateUI(FillOrder.PassengerInfoEntity passengerInfoEntity){
        // Empty entity fields leave the views as they are instead of clearing them.
        if(!TextUtils.isEmpty(passengerInfoEntity.name)){
            et_name.setText(passengerInfoEntity.name);
        }
        if(!TextUtils.isEmpty(passengerInfoEntity.phone)){
            et_mobile_phone.setText(passengerInfoEntity.phone);
        }
        if(!TextUtils.isEmpty(passengerInfoEntity.phoneCode)){
            tv_world_phone_code.setText(passengerInfoEntity.phoneCode);
        }
        if(!TextUtils.isEmpty(passengerInfoEntity.idCard)){
            et_id_card.setText(passengerInfoEntity.idCard);
        }
        if(!TextUtils.isEmpty(passengerInfoEntity.mail)){
            et_email.setText(passengerInfoEntity.mail);
        }
        if(!TextUtils.isEmpty(passengerInfoEntity.passport)){
            et_passport_no.setText(passengerInfoEntity.passport);
        }
    }


    private void commit(){
        FillOrder.PassengerInfoEntity fillOrderEntityResult = new FillOrder.PassengerInfoEntity();

        fillOrderEntityResult.name = et_name.getText().toString().trim();
        fillOrderEntityResult.phone = et_mobile_phone.getText().toString().trim();
        fillOrderEntityResult.phoneCode = tv_world_phone_code.getText().toString().trim();
        // Required values are copied even if blank; only the button's enabled state normally keeps
        // them filled.
        fillOrderEntityResult.passport = et_passport_no.getText().toString().trim();

        // Optional fields are set only when non-blank, so a blank ID card or email stays at the
        // new entity's default rather than becoming an empty string.
        if(!isEmpty(et_id_card)){
            fillOrderEntityResult.idCard = et_id_card.getText().toString().trim();
        }
        if(!isEmpty(et_email)){
            fillOrderEntityResult.mail = et_email.getText().toString().trim();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(PASSENGER_INFO_ENTITY, fillOrderEntityResult);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkCommitButton(){
        // Only the four watched views count here. For example, a name of "  " trims to "" and
        // keeps the button disabled.
        boolean hasInfo = !isEmpty(et_name) && !isEmpty(et_mobile_phone)
                && !isEmpty(tv_world_phone_code) && !isEmpty(et_passport_no);

        tv_commit.setEnabled(hasInfo);
    }

    private boolean isEmpty(TextView textView){
        // Whitespace-only text counts as empty because it is trimmed first.
        return textView.getText().toString().trim().isEmpty();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s)
    {
        // All four watched views share this watcher, so every required field is rechecked
        // whichever one changed.
        checkCommitButton();
    }

    @Override
    public void onPhoneCodeSelect(String code)
    {
        // tv_world_phone_code is watched, so this setText fires afterTextChanged and a chosen code
        // can enable the commit button.
        tv_world_phone_code.setText(code);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the dialog if it is still showing when the activity is destroyed.
        if(worldPhoneCodeFragment != null && worldPhoneCodeFragment.isVisible()){
            worldPhoneCodeFragment.dismiss();
        }
    }
}
