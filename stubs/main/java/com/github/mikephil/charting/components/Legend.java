// Stand-in for MPAndroidChart (not served): the chart's legend (only enabled or not).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
