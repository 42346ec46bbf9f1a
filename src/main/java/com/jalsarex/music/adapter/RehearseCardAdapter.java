/*
 * Shows the user's owned time cards, each with a room name, a total count, a price, remaining uses
 * and two buttons. getView reuses convertView and its tagged ViewHolder, picks a background from
 * the remaining count and the position, and fills the text fields. It then installs listeners that
 * open the buy screen for the card's room or the usage-detail screen for the card itself. The
 * bound card is captured per bind, so the buttons always act on the entry currently shown.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehBuyTimeCardActivity;
import com.jalsarex.music.activity.RehCardUseDetailActivity;
import com.jalsarex.music.entity.TimesCard;

import java.text.DecimalFormat;
import java.util.List;

public class RehearseCardAdapter extends BaseAdapter
{
  /**
   * Prints prices with exactly two decimals.
   */
  DecimalFormat priceFormat = new DecimalFormat("0.00");
  private Context context;
  private List<TimesCard> cards;
  private LayoutInflater inflater;

  public RehearseCardAdapter(Context context, List<TimesCard> cards)
  {
    this.context = context;
    this.cards = cards;
    this.inflater = LayoutInflater.from(context);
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
    // A new view gets a new holder stored as its tag; a recycled view's holder is read back from
    // that tag.
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.item_rehearse_card, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    
    final TimesCard card = (TimesCard)this.cards.get(position);
    
    // A card with 0 uses left always gets the empty-card background. Otherwise the background
    // alternates by position: even positions use one drawable and odd positions the other.
    if(card.getCardTimes()==0){
      holder.getCardLayout().setBackgroundResource(R.drawable.icon_rehearsal_card_0time);
    }else{
      if(position%2==0){
        holder.getCardLayout().setBackgroundResource(R.drawable.icon_rehearsal_card_20time);
      }else{
        holder.getCardLayout().setBackgroundResource(R.drawable.icon_rehearsal_card_30time);
      }
    }
  
    // The font is loaded from assets on every bind.
    Typeface fontFace = Typeface.createFromAsset( context.getAssets(), "fonts/DINCondensedC.otf" );
    holder.getTimesView().setTypeface(fontFace);
    holder.getMoneyView().setTypeface(fontFace);
    
    // Room name, total count and price are written only when present or positive; otherwise the
    // view keeps whatever text it already holds.
    if(card.getRoomName() != null)
    {
      holder.getRoomNameView().setText( card.getRoomName());
    }
    
    if(card.getTotalTimes() > 0)
    {
      holder.getTimesView().setText("" + card.getTotalTimes());
    }
    
    if(card.getPrice() > 0){
      // Both operands are cast to float so the division keeps the fraction: 1999 gives 19.99 and
      // prints "19.99", not "19.00".
      float price = (float)card.getPrice()/(float)100;
      holder.getMoneyView().setText(""+priceFormat.format(price));
    }
    
    // Always written, even for 0, which shows "0次".
    holder.getLeftNumView().setText("" + card.getCardTimes()+"次");
    
    // Listeners are replaced on every bind and capture the final card, so a recycled row's buttons
    // act on its current entry.
    holder.getBuyButton().setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(context, RehBuyTimeCardActivity.class);
        intent.putExtra("RoomName", card.getRoomName());
        // The room id goes under "SuperId" as a string, and "Code" is the fixed string "0".
        intent.putExtra("SuperId", "" + card.getRoomId());
        intent.putExtra("Code", "0");
        context.startActivity(intent);
      }
      
    });
    
    holder.getDetailButton().setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v)
      {
        Intent i = new Intent(context,RehCardUseDetailActivity.class);
        // The detail screen gets the card's own id, not the room id.
        i.putExtra("SuperId",  "" + card.getId());
        context.startActivity(i);
      }
      
    });

    return convertView;
  }

  /**
   * Each getter resolves its view lazily and caches it for the life of the row.
   */
  private final class ViewHolder
  {
    private RelativeLayout cardLayout;
    private View itemView;
    private TextView roomNameView;
    private TextView timesView;
    private TextView moneyView;
    private TextView moneyIconView;
    private TextView leftNumView;
    private Button buyButton;
    private Button detailButton;

    public ViewHolder(View itemView)
    {
      this.itemView = itemView;
    }

    private TextView getRoomNameView()
    {
      if (this.roomNameView == null)
      {
        this.roomNameView = ((TextView)this.itemView.findViewById(R.id.time_card_room_name));
      }
      return this.roomNameView;
    }

    public RelativeLayout getCardLayout()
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
    
    private TextView getLeftNumView()
    {
      if (this.leftNumView == null)
      {
        this.leftNumView = ((TextView)this.itemView.findViewById(R.id.left_num));
      }
      return this.leftNumView;
    }
    
    private Button getDetailButton()
    {
      if (this.detailButton == null)
      {
        this.detailButton = ((Button)this.itemView.findViewById(R.id.detail_card_btn));
      }
      return this.detailButton;
    }
    
    private Button getBuyButton()
    {
      if (this.buyButton == null)
      {
        this.buyButton = ((Button)this.itemView.findViewById(R.id.buy_card_btn));
      }
      return this.buyButton;
    }
  }
}
