/*
 * Drives a contact list with letter section headers. Each row can open an action bar for calling,
 * texting or chatting, and a selection mode lets the user pick several contacts for one group SMS.
 * Names and sort letters come from sourceDateList by position. Contact details come from mList,
 * found by name. The index map records which row's action bar is open. In selection mode,
 * checkBoxList holds the checked names and list holds each position's ItemState. A long press
 * toggles selection mode. After each check change or mode toggle, the handler shows or hides the
 * send-button container. notifyall must have sized list before selection mode draws its rows.
 */
package com.miritix.k12ter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.miritix.k12.model.MailListBody;
import com.miritix.k12.model.SortModel;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ChatActivity;
import com.miritix.k12ter.custom.RoundImageView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.util.AnimationUtil;
import com.miritix.k12ter.util.networkImgLoad.ImageLoader;
import com.miritix.k12ter.view.RippleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailListAdapter extends BaseAdapter implements SectionIndexer{

	private Context context;
	private List<MailListBody> mList;
	private List<SortModel> sourceDateList;
	/**
	 * Maps a row position to 0 for a closed action bar or non-zero for an open one. The caller's
	 * map is stored as is, so both sides see the changes.
	 */
	public Map<Integer, Integer> index;
	private ImageButton mButton;
	private RippleLayout mButtonP;
	/**
	 * Positions whose bar was opened through a row tap. Entries are only added, so repeat opens
	 * add duplicates; adaptation uses them to reset those positions to 0.
	 */
	private List<Integer> mSelectIndex = new ArrayList<Integer>();
	/**
	 * True while selection mode is on. In that mode check boxes are shown and a row tap toggles
	 * the check instead of the action bar.
	 */
	private boolean ischeckbox = false;
	/**
	 * Contacts are identified by name here, so two contacts with the same name share one entry.
	 */
	private List<String> checkBoxList = new ArrayList<String>();
	/**
	 * Per-row check state, read by position in selection mode, so it needs at least one entry per
	 * row. Entries are added only by notifyall(), up to one per row.
	 */
	private List<ItemState> list = new ArrayList<ItemState>();
	private ImageLoader mImageLoader;
	
	// Shows the group-send button while at least one contact is checked
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// Message 1 is the only one handled. A non-empty check list shows the container;
				// an empty one hides it.
				if(checkBoxList != null && checkBoxList.size() > 0){
					int status = mButtonP.getVisibility();
					if(status == View.INVISIBLE || status == View.GONE)
						mButtonP.setVisibility(View.VISIBLE);
				}
				else
					mButtonP.setVisibility(View.GONE);
			}
		}
	};
	
	
	public MailListAdapter(Activity context,List<MailListBody> teacher,List<SortModel> sourceDateLists,
			Map<Integer, Integer> mindex, ImageButton sendButton, RippleLayout mpabtn) {
		super();
		this.context = context;
		this.mList = teacher;
		this.sourceDateList = sourceDateLists;
		this.index = mindex;
		this.mButton = sendButton;
		this.mButtonP = mpabtn;
		// The send button starts the group SMS for whatever names are checked when it is tapped.
		this.mButton.setOnClickListener(new sendMsgClick());
		this.mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	/**
	 * Swaps in the new data and redraws. Rows that have no state yet get an unchecked one, in
	 * selection mode too.
	 */
	public void notifyall(List<MailListBody> teacher,List<SortModel> sourceDateLists,Map<Integer, Integer> index) {
		this.mList = teacher;
		this.sourceDateList = sourceDateLists;
		this.index = index;
		// The loop starts at the current size, so existing states keep their check marks. For
		// example, 5 states and 8 contacts add unchecked states for positions 5, 6 and 7; a
		// shorter list removes none.
		for(int i = list.size(); mList != null && i < mList.size();i++)
			list.add(new ItemState(ItemState.TYPE_NOCHECKED));
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && mList.size() > 0 && mList.get(position) != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int positions, View convertView, ViewGroup parent) {
		final int position = positions;
		ChildHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_maillist_child, null);
			holder = new ChildHolder();
			holder.tvcll = (LinearLayout) convertView.findViewById(R.id.contactitem_catalog_ll_mail);
			holder.personll = (LinearLayout) convertView.findViewById(R.id.child_note_cons_rl1_mail);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.all_sendmsg_checkbox);
			holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name_mail);
			holder.iconView = (RoundImageView) convertView.findViewById(R.id.icon_mail);
			holder.tabcar = (RelativeLayout) convertView.findViewById(R.id.child_note_cons_rl2_maill);
			holder.iconyuan = (ImageView) convertView.findViewById(R.id.constact_person_runimg_maill);
			holder.call = (RelativeLayout) convertView.findViewById(R.id.child_note_cons_c_ll1_maill);
			holder.sendmsg = (RelativeLayout) convertView.findViewById(R.id.child_note_cons_c_ll2_maill);
			holder.qqchat = (RelativeLayout) convertView.findViewById(R.id.child_note_cons_c_ll3_maill);
			convertView.setTag(holder);
		}else
			holder = (ChildHolder)convertView.getTag();
		// Position indexes sourceDateList directly, so it needs at least as many entries as mList,
		// which sets the count.
		final SortModel mContent = sourceDateList.get(position);
		final String tname = mContent.getName();
		int section = getSectionForPosition(position);
		// The header shows only on the first row of its section. For example, with sort letters A,
		// A and B, rows 0 and 2 show a header and row 1 hides it.
		if(position == getPositionForSection(section))
		{
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(mContent.getSortLetters());
		}else
			holder.tvCatalog.setVisibility(View.GONE);
		// When the map has entries, every position drawn must have a key, because its value is
		// unboxed into an int.
		if(index != null && index.size() > 0){
			int state = 0;
			state = index.get(position);
			if(state == 0)
				holder.tabcar.setVisibility(View.GONE);
			else
				holder.tabcar.setVisibility(View.VISIBLE);
		}
		// The listener is replaced before setChecked, so any callback that setChecked fires
		// applies to this row's name and position, not to the contact the recycled view showed
		// before.
		holder.mCheckBox.setOnCheckedChangeListener(new checkChange(tname, position, list));
		if(ischeckbox){
			holder.mCheckBox.setVisibility(View.VISIBLE);
			int type = list.get(position).type;
			if(type == ItemState.TYPE_CHECKED)
				holder.mCheckBox.setChecked(true);
			else
				holder.mCheckBox.setChecked(false);
		}else{
			holder.mCheckBox.setVisibility(View.GONE);
		}
		// The whole row and the three action areas share one click class that branches on view id.
		// Each new instance looks up its contact in mList by name.
		holder.personll.setOnClickListener(new click(holder.tabcar, holder.iconyuan, holder.mCheckBox, tname, position));
		holder.personll.setOnLongClickListener(new longClick());
		holder.call.setOnClickListener(new click(holder.tabcar, holder.iconyuan, holder.mCheckBox, tname, position));
		holder.sendmsg.setOnClickListener(new click(holder.tabcar, holder.iconyuan, holder.mCheckBox, tname, position));
		holder.qqchat.setOnClickListener(new click(holder.tabcar, holder.iconyuan, holder.mCheckBox, tname, position));
		holder.nameView.setText(tname);
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		int i;
		// Scans from the top and returns the first row whose upper-cased first sort letter equals
		// the section's char code, or -1 when no row matches.
		for(i = 0; i < this.getCount(); i++)
		{
			String sortStr = sourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if(firstChar == section)
				return i;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter, for example 'B' gives 66.
		return sourceDateList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	
	class ChildHolder{
		LinearLayout tvcll;
		LinearLayout personll;
		CheckBox mCheckBox;
		TextView tvCatalog,nameView;
		RoundImageView iconView;
		RelativeLayout tabcar;
		ImageView iconyuan;
		RelativeLayout call,sendmsg,qqchat;
	}
	
	/**
	 * Linear search that returns the first contact whose is_eques accepts the name, or null when
	 * none does.
	 */
	private MailListBody serachBody(String tnames){
		MailListBody mailListBody;
		for(int i = 0; i < mList.size(); i++){
			mailListBody = mList.get(i);
			if(mailListBody.is_eques(tnames))
				return mailListBody;
		}
		return null;
	}
	
	// Collapses every previously expanded row
	private void adaptation(){
		// Only the map values are reset to 0; mSelectIndex keeps its entries.
		if(mSelectIndex == null || mSelectIndex.size() <= 0)
			return;
		else{
			for(int i = 0; i < mSelectIndex.size(); i++)
				index.put(mSelectIndex.get(i), 0);
		}
	}
	
	
	class checkChange implements CompoundButton.OnCheckedChangeListener{
		
		private String teacher;
		private int position;
		private List<ItemState> list;
		
		public checkChange(String tname, int posi, List<ItemState> lists) {
			super();
			this.teacher = tname;
			this.position = posi;
			this.list = lists;
		}



		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean ischeck) {
			// A check adds the name once and marks the position. An uncheck removes the name; when
			// it was the last one, selection mode ends, all states reset and the list redraws.
			if(ischeck){
				if(!checkBoxList.contains(teacher)){
					checkBoxList.add(teacher);
					list.get(position).type = ItemState.TYPE_CHECKED;
				}
			}else{
				checkBoxList.remove(teacher);
				list.get(position).type = ItemState.TYPE_NOCHECKED;
				if(checkBoxList.size() == 0){
					ischeckbox = false;
					resetListA();
					notifyDataSetChanged();
				}
				
			}
			// Sent after every change so the container's visibility follows checkBoxList.
			mHandler.sendEmptyMessage(1);
		}
		
	}
	
	/**
	 * Only clears check marks; the size of list is unchanged.
	 */
	private void resetListA(){
		for(int i = 0 ; i < list.size(); i++)
			if(list.get(i).type == ItemState.TYPE_CHECKED)
				list.get(i).type = ItemState.TYPE_NOCHECKED;
	}
	
	class longClick implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View view) {
			// Leaving selection mode clears every checked name and state. Returning true consumes
			// the press, so the row's click does not also fire.
			if(ischeckbox){
				ischeckbox = false;
				checkBoxList.clear();
				resetListA();
			}
			else
				ischeckbox = true;
			notifyDataSetChanged();
			mHandler.sendEmptyMessage(1);
			return true;
		}
		
	}

	class click implements View.OnClickListener{

		private RelativeLayout mtabCar;
		private ImageView icons;
		private CheckBox checkBox;
		private String tnames;
		private int posi;
		private MailListBody mbody;
		
		public click(RelativeLayout tabcar, ImageView icon, CheckBox mcheck, String tname, int poistion) {
			super();
			this.mtabCar = tabcar;
			this.icons = icon;
			this.checkBox = mcheck;
			this.tnames = tname;
			this.posi = poistion;
			// Looked up once when the listener is built; the result is null if no contact in mList
			// has this name.
			this.mbody = serachBody(tnames);
		}

		@Override
		public void onClick(View view) {
			final int id = view.getId();
			int status;
			switch(id){
			case R.id.child_note_cons_rl1_mail:
				if(!ischeckbox){
					status = mtabCar.getVisibility();
					// The bar's visibility is flipped on the view at once, and the map is updated
					// for later redraws.
					if(status == View.INVISIBLE || status == View.GONE){
						mtabCar.setVisibility(View.VISIBLE);
						mtabCar.setLayoutAnimation(AnimationUtil.getListAnim());
					}
					else
						mtabCar.setVisibility(View.GONE);
					// adaptation closes every earlier bar first, so only one row is open. For
					// example, with row 2 open, tapping row 5 sets 2 to 0 and 5 to 1; tapping row
					// 5 again sets both to 0.
					if(index.get(posi) == 0){
						adaptation();
						index.put(posi, 1);
						mSelectIndex.add(posi);
					}else{
						adaptation();
						index.put(posi, 0);
					}
					notifyDataSetChanged();
				}
				else{
					// Flipping the box fires checkChange, which updates checkBoxList, the state
					// and the send button.
					if(list.get(posi).type == ItemState.TYPE_CHECKED)
					{
						checkBox.setChecked(false);
					}
					else
					{
						checkBox.setChecked(true);
					}
				}
				break;
			case R.id.child_note_cons_c_ll1_maill:
				// The cornet is preferred and the mobile number is the fallback; a toast appears
				// when both are empty. ACTION_DIAL only opens the dialer with the number filled
				// in.
				String phoneNum = mbody.getCornet();
				if(phoneNum == null || phoneNum.equals(""))
					phoneNum = mbody.getMobile();
				if(phoneNum == null || phoneNum.equals("")){
					ToastView.makeText(context, R.string.cannot_find_phoe);
				}else{
					Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
					telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(telIntent);
				}
				break;
			case R.id.child_note_cons_c_ll2_maill:
				// The same number choice as the call action, but it opens an SMS composer
				// addressed to the number.
				String sendphoneNum = mbody.getCornet();
				if(sendphoneNum == null || sendphoneNum.equals(""))
					sendphoneNum = mbody.getMobile();
				if(sendphoneNum == null || sendphoneNum.equals(""))
					ToastView.makeText(context, R.string.cannot_find_phoe);
				else{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:"+sendphoneNum));
					context.startActivity(intent);
				}
				break;
			case R.id.child_note_cons_c_ll3_maill:
				// The chat partner is addressed as the contact id plus "@" and the XMPP domain; an
				// empty id shows a toast instead.
				String from = mbody.getId();
				String stuName = mbody.getName();
				if(from == null || from.equals(""))
					ToastView.makeText(context, R.string.call_qq_msgs_teacher);
				else{
					Intent chatintent = new Intent(context,ChatActivity.class);
					chatintent.putExtra("from",from+"@"+Globals.XMPP_DOMAIN);
					chatintent.putExtra("stuName", stuName);
					context.startActivity(chatintent);
				}
				break;
			}
		}
		
	}
	
	class ItemState {
        /**
         * Values stored in type: 0 means unchecked, 1 means checked.
         */
        public static final int TYPE_NOCHECKED = 0;
        public static final int TYPE_CHECKED = 1;
         
        int type ;
         
        public ItemState(int type) {
            this.type = type;
        }
    }
	
	class sendMsgClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Joins the mobile numbers with ';'. For example, contacts with 111, 222 and 333 give
			// "111;222;333". Contacts without a mobile number are skipped, separator included.
			String phoneArray = "";
			for(int i = 0; i < checkBoxList.size(); i++){
				// Each checked name is resolved through serachBody, the same name lookup the row
				// clicks use.
				MailListBody body = serachBody(checkBoxList.get(i));
				String mobile = body.getMobile();
				if(mobile != null && !mobile.equals("")){
					if(!phoneArray.equals(""))
						phoneArray += ";";
					phoneArray += mobile;
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			// When no checked contact has a mobile number, the URI is just "smsto:" with no
			// recipient.
			intent.setData(Uri.parse("smsto:"+phoneArray));
			context.startActivity(intent);
		}
		
	}
	
}
