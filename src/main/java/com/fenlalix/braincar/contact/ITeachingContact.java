/*
 * Declares, as a nested interface, the calls a teaching screen's view must answer, extending
 * BaseView so it also handles waiting and toasts. Most setters take Android visibility ints, while
 * setLeftAndRightVisible and setBackVisible take booleans. The calls cover title text, buttons,
 * arrow and back animations, attention and digit readouts, the device name, a Bluetooth device
 * list fed with EEGDevice objects, a gif, and a result dialog given total and successful training
 * counts.
 */
package com.fenlalix.braincar.contact;

import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;

import java.util.List;

public interface ITeachingContact {
    interface ITeachingView extends BaseView{

        /**
         * 设置文字是否显示
         * @param visibility
         */
        void setTitleFontVisible(int visibility);

        /**
         * 设置文字
         * @param msg
         */
        void setTitleMsg(String msg);

        void setLeftButtonVisible(int visibility);
        void setRightButtonVisible(int visibility);
        void setMiddleButtonVisible(int visibility);
        void setChooseButonVisible(int visibility);

        void setLeftAndRightVisible(boolean visible);
        void playLeftAnimator();
        void playRightAnimator();
        /**
         * The meaning of the type argument is left to the implementing view.
         */
        void setArrowSelected(int type);
        void playBackAnimator();
        void setBackVisible(boolean visible);

        void setAttentionValue(int value);
        void setDivitValue(int value);
        void setChooseProjectTextViewVisible(int visibility);
        void setDigitVisible(int visibility);
        void setAttentionValueViewVisible(int visibility);
        void setDeviceName(String deviceName);
        void setDeviceNameVisible(int visibility);

        void setEyeViewVisible(int visibility);

        void setRestartButtonVisible(int visibility);


        /**
         * 更新蓝牙设备选择列表
         *
         * @param devices 连接上的设备
         */
        void updateDevicesList(List<EEGDevice> devices);

        void showDevicesListDialog();

        void showGif();

        void closeGif();

        /**
         * 展示第二次训练成功的 Dialog
         *
         * @param sumTrain 总的训练次数
         * @param successTrain 成功的训练次数
         */
        void showSuccessSecondTrainingDialog(int sumTrain, int successTrain);
    }
}
