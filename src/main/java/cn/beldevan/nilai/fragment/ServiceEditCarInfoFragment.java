/*
 * Lets the user enter or edit the car used for a service application and collects the result in
 * one PostParams. fillCar copies a saved Car into the widgets and postParams. The pickers and the
 * image grid write the user's edits into the same object, checkInput validates it and fills in the
 * images, model and insurance, and getPostParams hands it to the caller. onViewCreated must run
 * before fillCar or onClick, because both use views and pickers created there. An ApplyServiceInfo
 * set before the view exists decides, in initViews, whether the driving-licence date can still be
 * picked.
 */
package cn.beldevan.nilai.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.Car;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.dialog.DatePickerDialog;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.utils.CryptoUtil;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.UploadImageRecyclerView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ServiceEditCarInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * addImageLayout is the empty-state prompt and imagesLayout holds the image grid. They are
     * always toggled as a pair, so exactly one of them is visible.
     */
    private View addImageLayout;
    private View imagesLayout;
    private View drivingLicenceLayout;

    private UploadImageRecyclerView uploadImageRecyclerView;

    private TextView carModeHint;
    private EditText carModeEdit;

    private TextView seatSizeText;
    private TextView yearText;
    private TextView drivingLicenceText;
    private TextView switchText;
    private SwitchCompat insuranceSwitch;

    /**
     * These dialogs are created in initPickers and stay null until onViewCreated has run.
     */
    private DatePickerDialog yearPicker;
    private DatePickerDialog drivingLicencePicker;
    private OptionDialog seatSizePicker;

    /**
     * Read only by initViews, to decide whether the licence row gets a click listener.
     */
    private ApplyServiceInfo applyServiceInfo;
    /**
     * Shared result object written by fillCar, the picker listeners and checkInput. getPostParams
     * returns this instance itself, so the caller sees later edits too.
     */
    private ApplyServiceInfo.PostParams postParams = new ApplyServiceInfo.PostParams();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_edit_car_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must come first because the picker listeners write into views it looks up.
        initViews(view);
        initPickers();
    }

    @Override
    public void onClick(View v) {
        // The clicked view and the method signature are passed to MobileDispatcher before the
        // click is handled.
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/fragment/ServiceEditCarInfoFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        // Ids not listed here are ignored. The licence row only reaches this switch while it still
        // has this fragment as its listener.
        switch (v.getId()) {
            case R.id.layout_car_mode:
                // The hint is swapped for the edit field for good. Nothing switches them back.
                carModeHint.setVisibility(View.GONE);
                carModeEdit.setVisibility(View.VISIBLE);
                KeyboardUtils.showSoftInput(carModeEdit);
                break;
            case R.id.layout_add_car_image:
                uploadImageRecyclerView.selectImages();
                break;
            case R.id.layout_car_seat_size:
                seatSizePicker.show();
                break;
            case R.id.layout_car_year:
                yearPicker.show();
                break;
            case R.id.layout_car_driving_licence:
                drivingLicencePicker.show();
                break;
        }
    }

    /**
     * Loads a saved car into both postParams and the widgets. Its images are marked as uploaded
     * and successful, so checkInput accepts their netUrl values without uploading them again.
     */
    public void fillCar(Car car) {
        postParams.setCarId(car.carId);
        postParams.setCarModel(car.carModel);

        carModeEdit.setText(CryptoUtil.toDisplayText(car.carModel));
        carModeHint.setVisibility(View.GONE);
        carModeEdit.setVisibility(View.VISIBLE);

        // The builder joins the image URLs with commas. For images "a" and "b" it holds "a,b,",
        // and the trailing comma is removed below, giving "a,b".
        StringBuilder carImagesBuilder = new StringBuilder();
        List<UploadImage> carImages = new ArrayList<>();
        if (StringUtils.isNotEmpty(car.imageList)) {
            for (Image each : car.imageList) {
                carImagesBuilder.append(each.baseImage).append(",");
                UploadImage uploadImage = new UploadImage();
                uploadImage.isUploaded = true;
                uploadImage.isUploadSucceed = true;
                uploadImage.netUrl = each.baseImage;
                carImages.add(uploadImage);
            }
        }
        // The grid is shown even when the car has no images, in which case it is simply empty.
        addImageLayout.setVisibility(View.GONE);
        imagesLayout.setVisibility(View.VISIBLE);
        uploadImageRecyclerView.setImageListFromUser(carImages);

        // With no images, carImages in postParams is left at its previous value.
        if (carImagesBuilder.length() > 0) {
            carImagesBuilder.deleteCharAt(carImagesBuilder.length() - 1);
            postParams.setCarImages(carImagesBuilder.toString());
        }

        postParams.setCarYear(car.carYear);
        yearText.setText(CryptoUtil.toDisplayText(car.carYear));

        postParams.setDrivingLicenceDate(car.drivingLicenceDate);
        drivingLicenceText.setText(CryptoUtil.toDisplayText(car.drivingLicenceDate));
        // Clearing the listeners on the text and on the row keeps the saved licence date from
        // being changed.
        drivingLicenceText.setOnClickListener(null);
        postParams.setSeatCount(car.seatCount);
        // A count of 0 or less leaves the label and the picker selection untouched, and checkInput
        // will then ask for a seat count.
        if (car.seatCount > 0) {
            seatSizeText.setText(car.seatCount + "座");
            seatSizePicker.setSelectedOption(new OptionDialog.Option(car.seatCount + "座", car.seatCount));
        }

        // The value goes through Integer.parseInt, so a non-numeric string throws
        // NumberFormatException. The switch is on only for the exact string "1".
        if (car.passengerInsurance != null) {
            postParams.setPassengerInsurance(Integer.parseInt(car.passengerInsurance));
        }
        insuranceSwitch.setChecked("1".equals(car.passengerInsurance));
        drivingLicenceLayout.setOnClickListener(null);
    }

    /**
     * Returns true only when every check passes, and shows a toast for the first failing one. The
     * order is: images still uploading, no images, fewer than 4 images, any failed upload (no
     * toast), then model, seat count, year and licence date. carImages and carModel are written to
     * postParams before the later checks run, even if those checks then fail.
     */
    public boolean checkInput() {
        if (uploadImageRecyclerView.isUploading()) {
            ToastUtils.showShort("请等待图片上传完成！");
        } else {
            List<UploadImage> imageList = uploadImageRecyclerView.getImageList();
            if (StringUtils.isEmpty(imageList)) {
                ToastUtils.showShort("请上传车辆图片！");
            } else {
                // At least 4 images are required, and setImageMaxSize(8) caps the grid at 8.
                if (imageList.size() >= 4) {
                    StringBuilder imagesBuilder = new StringBuilder();
                    for (UploadImage each : imageList) {
                        if (each.isUploadSucceed) {
                            imagesBuilder.append(each.netUrl).append(",");
                        } else {
                            // A single failed upload rejects the input without showing a message.
                            return false;
                        }
                    }
                    // There are at least 4 URLs here, so the builder is never empty. Four URLs u1
                    // to u4 give "u1,u2,u3,u4".
                    imagesBuilder.deleteCharAt(imagesBuilder.length() - 1);
                    postParams.setCarImages(imagesBuilder.toString());

                    String carModal = carModeEdit.getText().toString();
                    if (StringUtils.isEmpty(carModal)) {
                        ToastUtils.showShort("请填写车辆品牌！");
                        return false;
                    }
                    postParams.setCarModel(carModal);

                    if (postParams.getSeatCount() <= 0) {
                        ToastUtils.showShort("请填写车辆座位数！");
                        return false;
                    }

                    if (StringUtils.isEmpty(postParams.getCarYear())) {
                        ToastUtils.showShort("请填写车辆年份！");
                        return false;
                    }

                    if (StringUtils.isEmpty(postParams.getDrivingLicenceDate())) {
                        ToastUtils.showShort("请填写驾照发证时间");
                        return false;
                    }

                    // Insurance is read from the switch at check time, overriding the value
                    // fillCar parsed.
                    postParams.setPassengerInsurance(insuranceSwitch.isChecked() ? 1 : 0);
                    return true;
                } else {
                    ToastUtils.showShort("请上传规定数量的车辆图片！");
                }
            }
        }
        return false;
    }

    public ApplyServiceInfo.PostParams getPostParams() {
        return postParams;
    }

    /**
     * Picked image paths are always passed to the grid. A non-empty list shows the grid, and an
     * empty one brings back the add prompt. The other callbacks do nothing.
     */
    private GalleryPicker.GalleryCallback imageSelectCallback = new GalleryPicker.GalleryCallback() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(List<String> result) {
            if (StringUtils.isNotEmpty(result)) {
                addImageLayout.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.VISIBLE);
                uploadImageRecyclerView.setPathListFromUser(result);
            } else {
                imagesLayout.setVisibility(View.GONE);
                addImageLayout.setVisibility(View.VISIBLE);
                uploadImageRecyclerView.setPathListFromUser(result);
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {

        }
    };

    private void initViews(View v) {
        addImageLayout = v.findViewById(R.id.layout_add_car_image);
        addImageLayout.setOnClickListener(this);
        imagesLayout = v.findViewById(R.id.layout_images);

        uploadImageRecyclerView = (UploadImageRecyclerView) ViewFinder.find(v, R.id.rv_upload_image);
        // A 4-column grid, so the minimum of 4 images fills exactly one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        uploadImageRecyclerView.setLayoutManager(layoutManager);
        uploadImageRecyclerView.setImageSelectCallback(imageSelectCallback);
        uploadImageRecyclerView.setImageMaxSize(8);

        v.findViewById(R.id.layout_car_mode).setOnClickListener(this);
        v.findViewById(R.id.layout_car_seat_size).setOnClickListener(this);
        v.findViewById(R.id.layout_car_year).setOnClickListener(this);

        drivingLicenceLayout = v.findViewById(R.id.layout_car_driving_licence);
        drivingLicenceText = (TextView) ViewFinder.find(v, R.id.tv_car_driving_licence);

        // Without a stored licence date the row opens the date picker. With one, the row stays
        // without a listener, and the date is shown unchanged (not passed through CryptoUtil) and
        // copied into postParams.
        if (applyServiceInfo == null || StringUtils.isEmpty(applyServiceInfo.car.drivingLicenceDate)) {
            drivingLicenceLayout.setOnClickListener(this);
        } else {
            if (applyServiceInfo != null) {
                drivingLicenceText.setText(applyServiceInfo.car.drivingLicenceDate);
                postParams.setDrivingLicenceDate(applyServiceInfo.car.drivingLicenceDate);
            }
        }

        carModeHint = (TextView) ViewFinder.find(v, R.id.tv_car_mode);
        carModeEdit = (EditText) ViewFinder.find(v, R.id.et_car_mode);

        seatSizeText = (TextView) ViewFinder.find(v, R.id.tv_car_seat_size);
        yearText = (TextView) ViewFinder.find(v, R.id.tv_car_year);

        switchText = (TextView) ViewFinder.find(v, R.id.tv_switch_text);
        insuranceSwitch = (SwitchCompat) ViewFinder.find(v, R.id.btn_switch);
        // The listener only changes the label. The value reaches postParams in checkInput.
        insuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<Object> args = new ArrayList<>();
                args.add(buttonView);
                args.add(Boolean.valueOf(isChecked));
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/fragment/ServiceEditCarInfoFragment$1",
                        "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
                switchText.setText(isChecked ? "有" : "没有");
            }
        });
    }

    private void initPickers() {
        // Month and day are hidden, so only the year is picked.
        yearPicker = new DatePickerDialog(getActivity(), 0);
        yearPicker.hideMonth();
        yearPicker.hideDay();
        yearPicker.useOneBasedIndex();
        yearPicker.setMinYearOffset(-20);
        yearPicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                yearText.setText(String.format("%d年", year));
                // The year is stored as plain digits: picking 2015 stores "2015" and shows
                // "2015年".
                postParams.setCarYear(String.valueOf(year));
            }
        });

        drivingLicencePicker = new DatePickerDialog(getActivity(), 0);
        drivingLicencePicker.useOneBasedIndex();
        drivingLicencePicker.setMinYearOffset(-40);
        drivingLicencePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                drivingLicenceText.setText(String.format("%d年%d月%d日", year, month, dayOfMonth));
                // The month and day are zero-padded to two digits. Year 2010, month 3, day 7 is
                // stored as "2010-03-07" and shown as "2010年3月7日".
                postParams.setDrivingLicenceDate(year + "-" + (month < 10 ? "0" + month : month) + "-"
                        + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
            }
        });

        seatSizePicker = new OptionDialog(getActivity());
        List<OptionDialog.Option> options = new ArrayList<>();
        // Offers 4 to 50 seats. Each option's value is the boxed int, and its text is the number
        // plus "座", the same form fillCar uses when it selects a saved count.
        for (int i = 4; i <= 50; i++) {
            options.add(new OptionDialog.Option(i + "座", i));
        }
        seatSizePicker.setOptions(options);
        seatSizePicker.setTitle("座位数");
        seatSizePicker.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
                seatSizeText.setText(option.text);
                // The cast matches the Integer that was boxed when the option was built.
                postParams.setSeatCount((Integer) option.value);
            }
        });
    }

    /**
     * applyServiceInfo and its car must not be null, since both are dereferenced. When the view
     * already exists, a stored licence date locks the row at once; otherwise initViews applies the
     * same rule later.
     */
    public void setApplyServiceInfo(ApplyServiceInfo applyServiceInfo) {
        this.applyServiceInfo = applyServiceInfo;
        if (StringUtils.isNotEmpty(applyServiceInfo.car.drivingLicenceDate)) {
            if (drivingLicenceLayout != null) {
                drivingLicenceLayout.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the fragment's reference to the gallery callback before the base class is
        // destroyed.
        imageSelectCallback = null;
        super.onDestroy();
    }
}
