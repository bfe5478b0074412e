/*
 * Lets the user pick a preview start time on a 24-hour TimePicker, shows how long remains until
 * it, and hands the absolute start timestamp to a listener. initCreateHeraldInfo must run first:
 * it binds the views and click handlers, then setTimeLayout fills in a default of one hour from
 * now. Each picker change goes through setHeraldCountDown, which works out the hours and minutes
 * ahead of the clock, wrapping into the next day. getSettingTime then stores that offset and turns
 * it into heraldStartTimestamp. The done button passes the time on only when the stored offset is
 * at least thirty minutes; otherwise it shows a toast.
 */
package com.duanqu.qupai.live.ui.create;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.Calendar;

public class CreateHeraldInfo implements View.OnClickListener {
    public static final String TAG = "CreateHeraldInfoFragment";

    /**
     * 预告开始时间相对差
     */
    private int hourDiff;
    private int minuteDiff;

    /**
     * 预告开始的实际时间
     */
    private int startHour;
    private int startMinute;

    /**
     * 保存预告开始的时间戳
     */
    private long heraldStartTimestamp;

    private String heraldStartTime;

    /**
     * Receives the absolute start timestamp plus the chosen hour and minute once the done button
     * is accepted.
     */
    public interface TimePickListener {
        public void heraldTimeChoose(long timestamp, int startHour, int startMinute);
    }

    private TimePickListener mListener;

    public void setTimeListener(TimePickListener mListener) {
        this.mListener = mListener;
    }

    private Context mContext;

    private TextView mTimePickBtn;
    private FrameLayout timePickLayout;
    private TimePicker mTimePicker;
    private TextView mStartTimeTxt;
    private TextView mTimeTxt;
    private LinearLayout mTimeStartLayout;

    /**
     * Expects a root view that contains all the ids below, and must be called before any click
     * reaches onClick.
     */
    public void initCreateHeraldInfo(View view) {
        mContext = view.getContext();
        timePickLayout = (FrameLayout) view.findViewById(R.id.time_pick_layout);
        mTimePicker = (TimePicker) view.findViewById(R.id.herald_time_picker);

        mStartTimeTxt = (TextView) view.findViewById(R.id.herald_details_starttime);
        mTimeTxt = (TextView) view.findViewById(R.id.herald_details_time);
        mTimePickBtn = (TextView) view.findViewById(R.id.herald_details_done);
        mTimeStartLayout = (LinearLayout) view.findViewById(R.id.herald_details_starttime_layout);

        mTimeStartLayout.setOnClickListener(this);
        mTimePickBtn.setOnClickListener(this);
        setTimeLayout();
    }

    /**
     * Reopening the picker recomputes the countdown against the clock at this moment and keeps any
     * time chosen earlier.
     */
    private void startTimeTextClick() {
        mStartTimeTxt.setVisibility(View.GONE);
        timePickLayout.setVisibility(View.VISIBLE);

        setDefaultTime();
    }

    private void timePickBtnClick() {
        //将选择出的时间信息传给监听者
        if (mListener != null) {
            // The timestamp passed here is the one computed at the last picker change or
            // reopening, so it can trail the click by however long the picker stayed open.
            mListener.heraldTimeChoose(heraldStartTimestamp, startHour, startMinute);
        }

        mStartTimeTxt.setVisibility(View.VISIBLE);
        timePickLayout.setVisibility(View.GONE);
        mStartTimeTxt.setText(String.format(mContext.getResources().getString(R.string.herald_create_time_start),
                        startHour, startMinute)
        );
    }

    /**
     * Uses one hour from now when nothing is chosen; otherwise derives the offset to the stored
     * time. Example: at 14:20 with nothing chosen, startHour becomes 15, startMinute 20, and the
     * offset is 1h0m.
     */
    private void setDefaultTime() {
        int startHourTim;
        int startMinuteTim;
        Calendar calendar = Calendar.getInstance();
        int hourInitiel = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteInitial = calendar.get(Calendar.MINUTE);
        if (startHour == 0 && startMinute == 0) {
            hourDiff = 1;
            minuteDiff = 0;
            // At 23:40 the default wraps to 00:40 of the next day while hourDiff stays 1.
            if (hourInitiel + hourDiff >= 24) {
                startHour = 0;
                startMinute = minuteInitial;
            } else {
                startHour = hourInitiel + hourDiff;
                startMinute = minuteInitial;
            }
        } else {
            startHourTim = startHour;
            startMinuteTim = startMinute;
            // Four cases by comparing hour and minute to now (10:30): 12:45 gives 2h15m; 12:15
            // gives (2+23)%24 = 1 and -15+60 = 45, so 1h45m; 08:45 gives 24-10+8 = 22 and 15, so
            // 22h15m; 08:15 gives 23-10+8 = 21 and 45, so 21h45m.
            if (startHourTim >= hourInitiel && startMinuteTim >= minuteInitial) {
                hourDiff = startHourTim - hourInitiel;
                minuteDiff = startMinuteTim - minuteInitial;
            } else if (startHourTim >= hourInitiel && startMinuteTim < minuteInitial) {
                hourDiff = (startHourTim - hourInitiel + 23) % 24;
                minuteDiff = startMinuteTim - minuteInitial + 60;
            } else if (startHourTim < hourInitiel && startMinuteTim >= minuteInitial) {
                hourDiff = 24 - hourInitiel + startHourTim;
                minuteDiff = startMinuteTim - minuteInitial;
            } else if (startHourTim < hourInitiel && startMinuteTim < minuteInitial) {
                hourDiff = 23 - hourInitiel + startHourTim;
                minuteDiff = startMinuteTim - minuteInitial + 60;
            }
        }
        mTimePicker.setCurrentHour(startHour);
        mTimePicker.setCurrentMinute(startMinute);

        // A zero hour selects the minutes-only text; otherwise the hours-and-minutes text is used.
        if (hourDiff == 0) {
            mTimeTxt.setText(
                    String.format(mContext.getResources().getString(R.string.herald_create_time_left),
                            minuteDiff));
        } else {
            mTimeTxt.setText(
                    String.format(mContext.getResources().getString(R.string.herald_create_time_left_hour),
                            hourDiff, minuteDiff));
        }
        getSettingTime(hourDiff, minuteDiff);
    }

    /**
     * The default is set before the change listener is attached, so the listener handles only
     * later picker changes.
     */
    private void setTimeLayout() {
        setDefaultTime();
        mTimePicker.setEnabled(true);
        mTimePicker.setIs24HourView(true);


        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker mTimePicker, int fromHour, int fromMinute) {
                // Stores the picked time so that done and reopening the picker use it.
                startHour = fromHour;
                startMinute = fromMinute;
                //实时显示直播开播时
                setHeraldCountDown(fromHour, fromMinute);
            }
        });
    }


    /**
     * Turns the picked time of day into hours and minutes ahead of now, borrowing an hour when the
     * minutes wrap. Example: now 22:50, pick 01:10, gives 24-22+1 = 3 and 60-50+10 = 20, then the
     * borrow makes 2h20m. Picking 10:15 at 10:30 gives hour 0, minute 45, and the borrow turns
     * hour 0 into 23, so 23h45m.
     */
    private void setHeraldCountDown(int fromHour, int fromMinute) {

        int curHour;
        int curMinute;
        Calendar calendar = Calendar.getInstance();
        curHour = calendar.get(calendar.HOUR_OF_DAY);
        curMinute = calendar.get(calendar.MINUTE);

        //实时计算开播剩余多少小时，多少分钟
        if (curHour > fromHour) {
            fromHour = 24 - curHour + fromHour;
        } else {
            fromHour = fromHour - curHour;
        }
        if (curMinute > fromMinute) {
            fromMinute = 60 - curMinute + fromMinute;
            if (fromHour > 0) {
                fromHour = fromHour - 1;
            } else {
                fromHour = 23;
            }
        } else {
            fromMinute = fromMinute - curMinute;
        }

        if (fromHour == 0) {
            mTimeTxt.setText(
                    String.format(mContext.getResources().getString(R.string.herald_create_time_left),
                            fromMinute));
        } else {
            mTimeTxt.setText(
                    String.format(mContext.getResources().getString(R.string.herald_create_time_left_hour),
                            fromHour, fromMinute));
        }
        getSettingTime(fromHour, fromMinute);
    }

    /**
     * Despite its name it writes state: it stores the offset and sets heraldStartTimestamp to the
     * current time plus that offset.
     */
    private void getSettingTime(int hour, int minute) {
        hourDiff = hour;
        minuteDiff = minute;
        long plusTime;
        // Computed in int milliseconds; the largest offset, 23h59m, is 86,340,000, which fits.
        plusTime = (hour * 60 * 60 + minute * 60) * 1000; //当前时间戳相对时间
        long currentTime = System.currentTimeMillis();
        heraldStartTimestamp = currentTime + plusTime;//预告开始时间戳

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.herald_details_starttime_layout:
                UmengTrackingAgent.getInstance(mContext).sendEvent("create_trailer_timer");
                startTimeTextClick();
                break;

            case R.id.herald_details_done:
                UmengTrackingAgent.getInstance(mContext).sendEvent("create_trailer_timer_submit");
                // The tracking event is sent before the check, so rejected submits are also
                // counted.
                if (createTimeBiggerThanHalfHour()) {
                    timePickBtnClick();
                } else {
                    ToastUtil.showToastCanCancel(mContext, mContext.getResources().getString(R.string.create_time_less_than_half_hour),
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                break;

        }
    }

    /**
     * 创建预告时间大于半小时
     *
     * @return
     */
    private boolean createTimeBiggerThanHalfHour() {
        long timeNow;
        // The offset in seconds; 1800 seconds is thirty minutes, so exactly 0h30m passes.
        timeNow = hourDiff * 60 * 60 + minuteDiff * 60;
        return timeNow >= 1800L;
    }
}
