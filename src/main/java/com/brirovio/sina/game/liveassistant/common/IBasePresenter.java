package com.brirovio.sina.game.liveassistant.common;

/**
 * P层基类
 */

public interface IBasePresenter {
}
