/*
 * Defines the contract for threat evaluators: each is advanced by elapsed time and returns a list
 * of float threat timestamps.
 */
package org.soltelix.HaloDynamics.ai.utils;

import java.util.List;

public interface HSIThreatEvaluator {
    List<Float> getThreatTimeStamp();

    void advance(float amount);
}
