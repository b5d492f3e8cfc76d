/*
 * Shows one city's weather from a WeatherBody handed over in the starting intent. getIntentParams
 * unpacks the body, initLayout inflates weather_msg and binds the title bar and views, and
 * prepareData fills them. prepareData needs mBody set and the views bound before it runs. It fills
 * today's icon, city, current temperature, type with low/high, three indices, and four forecast
 * days, each with icon, weekday and range. The back icon in the title bar and the back key both
 * close the page.
 */
package com.miritix.k12ter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.k12.model.TodayWeather;
import com.miritix.k12.model.WeatherBody;
import com.miritix.k12.model.WeatherZhishu;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.manager.WeatherManager;
import com.miritix.k12ter.util.LoadLocalImg.PhotoUtils;

import java.util.List;

public class WeatherMsgActivity extends BasicActivity implements View.OnClickListener {

	private TitleBarView titleBarView;
	private ImageView mTodayIcon;
	private TextView mTodyAddr, mTodayZhishu, mTodayDu;
	private TextView mTodyZhishuOne, mTodyZhishuOneMsg;
	private TextView mTodyZhishuTwo, mTodyZhishuTwoMsg;
	private TextView mTodayZhishuThree, mTodyZhishuThreeMsg;

	private ImageView mFiconOne;
	private TextView mFDayOne, mFDOneDu;
	private ImageView mFiconTwo;
	private TextView mFDayTwo, mFDayTwoDu;
	private ImageView mFiconThree;
	private TextView mFDayThree, mFDayThreeDu;
	private ImageView mFiconFour;
	private TextView mFDayFour, mFDayFourDu;
	/**
	 * Set only in getIntentParams and read only in prepareData.
	 */
	private WeatherBody mBody;

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {

		setContentView(R.layout.weather_msg);

		titleBarView = setTitleBar(R.id.weather_msg_title, R.string.weather_msg_ti);
		// Clicks on the left icon go to onClick, which finishes the page for the back-icon id.
		titleBarView.setLeftIconClickListener(this);

		mTodayIcon = (ImageView) findViewById(R.id.weather_icon);
		mTodyAddr = (TextView) findViewById(R.id.weather_addr);
		mTodayZhishu = (TextView) findViewById(R.id.weather_air);
		mTodayDu = (TextView) findViewById(R.id.weather_du);

		mTodyZhishuOne = (TextView) findViewById(R.id.wzhushu_type_1);
		mTodyZhishuOneMsg = (TextView) findViewById(R.id.wzhushu_type_msg_1);

		mTodyZhishuTwo = (TextView) findViewById(R.id.wzhushu_type_2);
		mTodyZhishuTwoMsg = (TextView) findViewById(R.id.wzhushu_type_msg_2);

		mTodayZhishuThree = (TextView) findViewById(R.id.wzhushu_type_3);
		mTodyZhishuThreeMsg = (TextView) findViewById(R.id.wzhushu_type_msg_3);

		mFiconOne = (ImageView) findViewById(R.id.weather_f_one);
		mFDayOne = (TextView) findViewById(R.id.weather_d_one);
		mFDOneDu = (TextView) findViewById(R.id.weather_d_d_one);

		mFiconTwo = (ImageView) findViewById(R.id.weather_f_two);
		mFDayTwo = (TextView) findViewById(R.id.weather_d_two);
		mFDayTwoDu = (TextView) findViewById(R.id.weather_d_d_two);

		mFiconThree = (ImageView) findViewById(R.id.weather_f_three);
		mFDayThree = (TextView) findViewById(R.id.weather_d_three);
		mFDayThreeDu = (TextView) findViewById(R.id.weather_d_d_three);

		mFiconFour = (ImageView) findViewById(R.id.weather_f_four);
		mFDayFour = (TextView) findViewById(R.id.weather_d_four);
		mFDayFourDu = (TextView) findViewById(R.id.weather_d_d_four);

	}

	@Override
	protected void getIntentParams() {

		// The intent must carry a bundle under "weatherBundle" with a serializable WeatherBody
		// under "weatherBody". This method has no catch, so a missing bundle throws here rather
		// than in prepareData.
		Bundle weatherBundle = getIntent().getBundleExtra("weatherBundle");
		mBody = (WeatherBody) weatherBundle.getSerializable("weatherBody");
	}

	@Override
	protected void prepareData() {

		// Any exception, such as a null body or lists that are too short, stops filling where it
		// happens. Views set earlier keep their new text, later ones keep their layout defaults,
		// and only a stack trace is printed.
		try {
			TodayWeather todayWeather = mBody.getToday();
			List<WeatherZhishu> todayZhishu = todayWeather.getIndex();
			List<TodayWeather> mFWeather = mBody.getForecast();

			WeatherManager wManager = WeatherManager.getInstance(this);

			// WeatherManager maps the type text to an image name, and PhotoUtils turns that name
			// into a drawable resource id.
			String wicon = wManager.getWeatherIcon(this, todayWeather.getType());

			mTodayIcon.setImageResource(PhotoUtils.getIdByImageName(this, wicon));
			mTodyAddr.setText(mBody.getCity());
			mTodayDu.setText(todayWeather.getCurTemp());
			// Type "Sunny", low "10" and high "20" give "Sunny  10/20", with two spaces after the
			// type.
			mTodayZhishu.setText(todayWeather.getType() + "  " + todayWeather.getLowtemp() + "/"
					+ todayWeather.getHightemp());

			// Indices are shown in the order 2, 3, 0, so the list needs at least four entries and
			// entry 1 is never shown. Name "A" with index "B" gives "A--B".
			mTodyZhishuOne.setText(todayZhishu.get(2).getName() + "--" + todayZhishu.get(2).getIndex());
			mTodyZhishuOneMsg.setText(todayZhishu.get(2).getDetails());
			mTodyZhishuTwo.setText(todayZhishu.get(3).getName() + "--" + todayZhishu.get(3).getIndex());
			mTodyZhishuTwoMsg.setText(todayZhishu.get(3).getDetails());
			mTodayZhishuThree.setText(todayZhishu.get(0).getName() + "--" + todayZhishu.get(0).getIndex());
			mTodyZhishuThreeMsg.setText(todayZhishu.get(0).getDetails());

			// 未来第一天天气
			String mFiconOnei = wManager.getWeatherIcon(this, mFWeather.get(0).getType());
			// Forecast entries 0 to 3 fill the four slots in order. A list shorter than four
			// throws inside the try and leaves the later slots unfilled.
			mFiconOne.setImageResource(PhotoUtils.getIdByImageName(this, mFiconOnei));
			mFDayOne.setText(mFWeather.get(0).getWeek());
			// Forecast ranges use "-" rather than "/": low "10" and high "20" give "10-20".
			mFDOneDu.setText(mFWeather.get(0).getLowtemp() + "-" + mFWeather.get(0).getHightemp());

			// 未来第二天天气
			String mFiconTwoi = wManager.getWeatherIcon(this, mFWeather.get(1).getType());
			mFiconTwo.setImageResource(PhotoUtils.getIdByImageName(this, mFiconTwoi));
			mFDayTwo.setText(mFWeather.get(1).getWeek());
			mFDayTwoDu.setText(mFWeather.get(1).getLowtemp() + "-" + mFWeather.get(1).getHightemp());

			// 未来第三天天气
			String mFiconThreei = wManager.getWeatherIcon(this, mFWeather.get(2).getType());
			mFiconThree.setImageResource(PhotoUtils.getIdByImageName(this, mFiconThreei));
			mFDayThree.setText(mFWeather.get(2).getWeek());
			mFDayThreeDu.setText(mFWeather.get(2).getLowtemp() + "-" + mFWeather.get(2).getHightemp());

			// 未来第四天天气
			String mFiconFouri = wManager.getWeatherIcon(this, mFWeather.get(3).getType());
			mFiconFour.setImageResource(PhotoUtils.getIdByImageName(this, mFiconFouri));
			mFDayFour.setText(mFWeather.get(3).getWeek());
			mFDayFourDu.setText(mFWeather.get(3).getLowtemp() + "-" + mFWeather.get(3).getHightemp());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack_titlebar_layout:

			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// finish is called after the superclass has handled back, so the page closes even if that
		// handling does not finish it.
		finish();
	}
}
