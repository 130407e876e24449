/*
 * Lets ConfirmDialog report a deleted record to its host context.
 */
package com.elmeza.max.cleaner.tools.spaceanalysis;

/**
 * 空间分析的监听
 */
public interface SpaceAnalysisListener {

    void deleteFile(SpaceAnalysisRecord spaceAnalysisRecord);

}
