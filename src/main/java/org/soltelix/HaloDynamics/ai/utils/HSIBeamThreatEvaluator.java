/*
 * Declares a public class with no fields or methods.
 */
package org.soltelix.HaloDynamics.ai.utils;

public class HSIBeamThreatEvaluator{
}
