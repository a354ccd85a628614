/*
 * Empty marker type for presenters, used to bound IBaseView's type parameter.
 */
package cn.valratia.aqsystem.common;

public interface IBasePresenter {
}
