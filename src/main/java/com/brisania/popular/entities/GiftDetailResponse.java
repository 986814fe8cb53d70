/*
 * Jackson-mapped reply holding a float balance and one goods entry; unknown JSON properties are
 * ignored, and a field missing from the JSON keeps its default of zero or null.
 */
package com.brisania.popular.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftDetailResponse implements Serializable {

  private static final long serialVersionUID = 4036504907087875612L;


  private float balance;

  private GoodsEntity goods;

  public float getBalance() {
    return balance;
  }

  public void setBalance(float balance) {
    this.balance = balance;
  }

  public GoodsEntity getGoods() {
    return goods;
  }

  public void setGoods(GoodsEntity goods) {
    this.goods = goods;
  }

}
