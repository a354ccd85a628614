/*
 * Lets the main presenter show, hide and empty each screen section.
 */
package cn.valratia.aqsystem.live.logic;

public interface ISubPresenter {

    void setVisibility(int visibility);

    void clear();
}
