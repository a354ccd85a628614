/*
 * View side of the presenter pairing, typed by its presenter, offering toast messages.
 */
package cn.valratia.aqsystem.common;

public interface IBaseView<T extends IBasePresenter> {
    void shortToast(String message);

    void longToast(String message);
}
