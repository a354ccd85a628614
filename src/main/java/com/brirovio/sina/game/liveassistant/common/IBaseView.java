package com.brirovio.sina.game.liveassistant.common;

/**
 * V层基类
 *
 */

public interface IBaseView<T extends IBasePresenter> {

  /**
   * The view receives its presenter here; T ties each view to one presenter type.
   */
  void setPresenter(T presenter);

  void longToast(final String message);

  void shortToast(final String message);

  /**
   * Every view declares this; the activities leave it empty.
   */
  void startActivity(int requestCode, android.os.Bundle options);
}
