// Stand-in for MPAndroidChart (not served): the chart's description text (only enabled or not).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
