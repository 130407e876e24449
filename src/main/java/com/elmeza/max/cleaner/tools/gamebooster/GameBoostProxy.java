/*
 * Callbacks that report available memory, in bytes, before and after a boost.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

public interface GameBoostProxy {
    public void GameBoostStart(long start);

    public void GameBoostFinish(long end);
}
