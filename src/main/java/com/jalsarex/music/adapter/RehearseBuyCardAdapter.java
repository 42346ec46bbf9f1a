/*
 * Lists purchasable time cards for one room inside RehBuyTimeCardActivity. getView reuses
 * convertView when given and binds the same title to every row. It marks the row at selectedIndex
 * with a check icon, alternates two backgrounds by position and shows the count and the price in
 * hundredths as a two-decimal value. A tap on a card reports its position back to the activity
 * through selectCardPrice. ViewHolder caches child views after their first lookup.
 */
package com.jalsarex.music.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehBuyTimeCardActivity;
import com.jalsarex.music.entity.CardPrice;

import java.text.DecimalFormat;
import java.util.List;

public class RehearseBuyCardAdapter extends BaseAdapter
{
  /**
   * The pattern "0.00" always prints two decimals, so 20.5 becomes "20.50".
   */
  DecimalFormat priceFormat = new DecimalFormat("0.00");
  private RehBuyTimeCardActivity activity;
  private List<CardPrice> cards;
  private List<String> tags;
  private LayoutInflater inflater;
  /**
   * The position that shows the check icon. No method in this class changes it after construction;
   * a negative or out-of-range value leaves every row unchecked.
   */
  private int selectedIndex;
  /**
   * Shown unchanged on every card.
   */
  private String title;

  public RehearseBuyCardAdapter(RehBuyTimeCardActivity activity, List<CardPrice> cards, String title, int selectedIndex)
  {
    this.activity = activity;
    this.cards = cards;
    
    this.title = title;
    this.selectedIndex = selectedIndex;
    this.inflater = LayoutInflater.from(activity);
  }

  public int getCount()
  {
    return this.cards.size();
  }

  public Object getItem(int position)
  {
    return this.cards.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    // The holder is created only with a new view; a recycled view brings its holder back through
    // its tag.
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.item_rehearse_buy_card, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    
    CardPrice cardPrice = (CardPrice)this.cards.get(position);
    
    holder.getTitleView().setText(this.title);
    // Both branches set the visibility, so a recycled row never keeps the check icon from the
    // position it showed before.
    if (this.selectedIndex == position){
      holder.getChooseIcon().setVisibility(View.VISIBLE);
    }else{
        holder.getChooseIcon().setVisibility(View.GONE);
    }
    
    // Backgrounds alternate by position alone: positions 0, 2 and 4 get one drawable, and 1, 3 and
    // 5 get the other, whatever the card holds.
    if(position%2==0)
    {
      holder.getCardLayout().setBackgroundResource(R.drawable.icon_buy_20times_card);
    }else{
      holder.getCardLayout().setBackgroundResource(R.drawable.icon_buy_30times_card);
    }
    
    holder.getTimesView().setText("" + cardPrice.getTimes());
    
    // The typeface is created from the asset again on every bind and applied to both the count and
    // the price.
    Typeface fontFace = Typeface.createFromAsset( activity.getAssets(), "fonts/DINCondensedC.otf" );
    holder.getTimesView().setTypeface(fontFace);
    holder.getMoneyView().setTypeface(fontFace);
    
    float price = cardPrice.getPrice();
    // The price is stored in hundredths. Dividing as a float turns 2050 into 20.5, which the
    // pattern prints as "20.50".
    holder.getMoneyView().setText(""+priceFormat.format(price/100));
    
    holder.getCardLayout().setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v)
      {
        // Only the position goes back to the activity; this adapter never moves the check icon
        // itself.
        activity.selectCardPrice(position);
      }
      
    });

    return convertView;
  }
  
  /**
   * Each getter looks up its view once and returns the cached instance after that.
   */
  private final class ViewHolder
  {
    private View itemView;
    private TextView titleView;
    private ImageView chooseIcon;
    private RelativeLayout cardLayout;
    private TextView timesView;
    private TextView moneyView;
    private TextView moneyIconView;

    public ViewHolder(View itemView)
    {
      this.itemView = itemView;
    }

    public TextView getTitleView()
    {
      if (this.titleView == null)
      {
        this.titleView = ((TextView)this.itemView.findViewById(R.id.reh_room_name));
      }
      return this.titleView;
    }

    public ImageView getChooseIcon()
    {
      if (this.chooseIcon == null)
      {
        this.chooseIcon = ((ImageView)this.itemView.findViewById(R.id.ic_choose_to_buy));
      }
      return this.chooseIcon;
    }
    
    public  RelativeLayout getCardLayout()
    {
      if (this.cardLayout == null)
      {
        this.cardLayout = ((RelativeLayout)this.itemView.findViewById(R.id.card_layout));
      }
      return this.cardLayout;
    }
    
    private TextView getTimesView()
    {
      if (this.timesView == null)
      {
        this.timesView = ((TextView)this.itemView.findViewById(R.id.card_times_num));
      }
      return this.timesView;
    }
    
    private TextView getMoneyView()
    {
      if (this.moneyView == null)
      {
        this.moneyView = ((TextView)this.itemView.findViewById(R.id.card_money_txt));
      }
      return this.moneyView;
    }
    
    private TextView getMoneyIconView()
    {
      if (this.moneyIconView == null)
      {
        this.moneyIconView = ((TextView)this.itemView.findViewById(R.id.card_money_ic));
      }
      return this.moneyIconView;
    }
  }
}
