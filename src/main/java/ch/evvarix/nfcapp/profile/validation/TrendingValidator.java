/*
 * Checks a trending configuration and reports each problem through the given ViolationReporter
 * instead of returning a result. validateTrending first resolves the raw configuration against the
 * UI profile. It then checks the sample interval, the sample count and that at least one row
 * exists, validates each resolved row against its raw row, and finally checks the optional control
 * parameter. Raw names show whether a reference was given; resolved objects show whether it points
 * to a usable DisplayParameter.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.model.ui.DataRowConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.TrendingConfiguration;
import ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration;
import ch.evvarix.nfcapp.model.ui.TrendingConfigurationMapper;
import ch.evvarix.nfcapp.model.ui.TrendingParameter;
import ch.evvarix.nfcapp.model.ui.UiProfile;

import com.google.common.base.Strings;

public class TrendingValidator {

    /**
     * For each axis end, a row with no axis parameter named must have a limit on its trended
     * parameter, and a named axis parameter must resolve to a NUMBER parameter.
     */
    private void validateDataRow(final DataRowConfiguration configuration, final TrendingParameter value, final DisplayParameterValidator.ViolationReporter violationReporter) {
        if (value.getValueParameter() == null || value.getValueParameter().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            violationReporter.report("Trending dataRow: valueParameter needs to reference an existing DisplayParameter with type NUMBER");
        }

        // A null or empty name means the bound falls back to the value parameter's own limit; the
        // null check avoids piling a second message onto a value parameter already reported
        // missing above.
        if (Strings.isNullOrEmpty(configuration.getAxisMinParameter())) {
            if (value.getValueParameter() != null && value.getValueParameter().getMinValue() == null) {
                violationReporter.report("Trending dataRow: If there is no axisMinParameter specified, min value of the trended parameter needs to be specified.");
            }
        } else {
            if (value.getAxisMinParameter() == null || value.getAxisMinParameter().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
                violationReporter.report("Trending dataRow: axisMinParameter needs to reference an existing DisplayParameter with type NUMBER, (was %s)", configuration.getAxisMinParameter());
            }
        }

        if (Strings.isNullOrEmpty(configuration.getAxisMaxParameter())) {
            if (value.getValueParameter() != null && value.getValueParameter().getMaxValue() == null) {
                violationReporter.report("Trending dataRow: If there is no axisMaxParameter specified, min value of the trended parameter needs to be specified.");
            }
        } else {
            if (value.getAxisMaxParameter() == null || value.getAxisMaxParameter().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
                violationReporter.report("Trending dataRow: axisMaxParameter needs to reference an existing DisplayParameter with type NUMBER, (was %s)", configuration.getAxisMaxParameter());
            }
        }

    }

    public void validateTrending(final TrendingConfiguration value, final DisplayParameterValidator.ViolationReporter violationReporter, final UiProfile uiProfile) {
        // A missing trending section is accepted and reports nothing.
        if (value == null) {
            return;
        }

        ResolvedTrendingConfiguration trendingConfiguration = TrendingConfigurationMapper.map(uiProfile, value);

        // Example: an interval of 1 second is reported, while 2 passes.
        if (trendingConfiguration.getSampleIntervalSeconds() < 2) {
            violationReporter.report("Trending: sampleIntervalSeconds must be equal or greater than 2");
        }

        if (trendingConfiguration.getNumberSamplesShown() <= 0) {
            violationReporter.report("Trending:  numberSamplesShownInGraph must be greater than 0");
        }

        if (trendingConfiguration.getTrendingParameters().isEmpty()) {
            violationReporter.report("Trending: Trend must show at least one data row");
        }

        // Pairs resolved parameters with raw graph rows by position, so the mapper's list must
        // line up with getGraphDataRows in order and must not be longer.
        for (int i = 0; i < trendingConfiguration.getTrendingParameters().size(); i++) {
            validateDataRow(value.getGraphDataRows().get(i), trendingConfiguration.getTrendingParameters().get(i), violationReporter);
        }


        // An unresolvable name is reported once. The set value is checked only when the parameter
        // resolved, and then the parameter must be an ENUM with an entry for the resolved set
        // value.
        if (!Strings.isNullOrEmpty(value.getControlParameter())) {
            if (trendingConfiguration.getControlParameter() == null) {
                violationReporter.report("Trending dataRow: controlParameter needs to reference an existing DisplayParameter, (was %s)", value.getControlParameter());
            } else {
                if (!Strings.isNullOrEmpty(value.getControlParameterSetValue())) {
                    if (trendingConfiguration.getControlParameter().getDisplayType() != DisplayParameter.DisplayType.ENUM || !trendingConfiguration.getControlParameter().getEnumValueWithName(trendingConfiguration.getControlSetValue()).isPresent()) {
                        violationReporter.report("Trending: Enum value specified for controlParameterSetValue does not exist (was %s).", value.getControlParameterSetValue());
                    }
                }
            }
        }
    }
}
