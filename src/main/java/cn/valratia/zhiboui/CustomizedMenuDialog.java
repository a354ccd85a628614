/*
 * Bottom-anchored menu dialog that lists caller-supplied text items and reports taps to a
 * MenuClickListener. Callers fill items with addItem, or empty them with clearItems, and the list
 * is bound to an adapter in onCreate, which runs when the dialog is first created. Tapping a row
 * passes that item's id and text to the listener. The cancel button only calls onCancel, leaving
 * it to the listener to close the dialog.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pink.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制菜单对话框
 */
public class CustomizedMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; row positions index into it directly.
     */
    private List<Item> items;
    private ListView menuList;
    private Button cancelButton;
    /**
     * Must be non-null: both the row click and the cancel button call it without checking.
     */
    public MenuClickListener clickListener;
    private Context context;

    public CustomizedMenuDialog(Context context,MenuClickListener listener) {
        super(context, R.style.MyDialog2);
        this.context = context;
        clickListener = listener;
        items = new ArrayList<Item>();
    }

    /**
     * Needs the content view set in onCreate first, since every lookup here searches that layout.
     */
    private void initViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(this);
        menuList = (ListView) findViewById(R.id.list_menu);
        initList();
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        // The context must be an Activity for this cast; the window is then widened to the display
        // width.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
    }

    private void initList() {
        MenuAdapter adapter = new MenuAdapter(getContext(), R.layout.list_item_menu, items);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built on this same list, so it maps straight
                // to the tapped item.
                Item item = items.get(position);
                clickListener.onMenuItemClick(item.getId(), item.getText());
            }
        });
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(int id, String text) {
        items.add(new Item(id, text));
    }

    @Override
    public void onClick(View v) {
        clickListener.onCancel();
    }

    /**
     * Pairs a caller-chosen id with the label shown in its row; ids are not checked for
     * duplicates.
     */
    class Item {
        int id;
        String text;

        public Item(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    class MenuAdapter extends ArrayAdapter<Item> {
        private int layoutId;

        public MenuAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            layoutId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position);
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(layoutId, null);
            } else {
                view = convertView;
            }
            TextView btnMenu = (TextView) view.findViewById(R.id.btn_menu);
            btnMenu.setText(item.getText());
            return view;
        }
    }

    public interface MenuClickListener {
        void onMenuItemClick(int id, String itemText);

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds its views inside it.
        setContentView(R.layout.dialog_customized_menu);
        initViews();
    }
}
