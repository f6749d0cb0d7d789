/*
 * Jackson builds each Section through the nested Builder, calling its set-prefixed methods and
 * then build. The private constructor copies the builder's parameters into an unmodifiable list,
 * so a built section's parameter list never changes. As a VisibleElement it offers its isVisible
 * function, and its input and output device property lists are always empty.
 */
package ch.evvarix.nfcapp.model.ui;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.validation.ValidSection;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

/**
 * A titled group of parameters on a screen, which the user can expand and collapse unless its
 * expansion is DISABLED.
 */
@ValidSection
@JsonDeserialize(builder = Section.Builder.class)
public final class Section implements VisibleElement {

    /** How the section starts out on the screen. */
    public enum Expansion {
        /**
         * DISABLED is the only value for which isExpandable returns false.
         */
        EXPANDED, COLLAPSED, DISABLED;

        /** Whether the user can expand and collapse the section. */
        public boolean isExpandable() { return this != DISABLED; }
    }

    private final TranslatedString title;
    private final Expansion expansion;
    @Valid
    private final List<DisplayParameter> parameters;
    @Valid
    private final JavaScriptFunction isVisible;

    private Section(Builder builder) {
        title = builder.title;
        expansion = builder.expansion;
        // Copying first keeps later builder calls from reaching this section; the wrapper makes
        // add or remove on getParameters throw UnsupportedOperationException.
        parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
        isVisible = builder.isVisible;
    }

    public TranslatedString getTitle() { return title; }
    public Expansion getExpansion() { return expansion; }
    public List<DisplayParameter> getParameters() { return parameters; }
    /**
     * Returns the same list as getParameters.
     */
    public List<DisplayParameter> parameters() { return parameters; }
    @Override
    public JavaScriptFunction getIsVisible() { return isVisible; }
    /** A section reads and writes no device properties itself. */
    @Override
    public List<DeviceProperty> getInputDeviceProperties() { return Collections.emptyList(); }
    @Override
    public List<DeviceProperty> getOutputDeviceProperties() { return Collections.emptyList(); }

    /**
     * An untitled section prints its title as null.
     */
    @Override
    public String toString() { return "Section(" + (title == null ? null : title.getName()) + ", " + parameters + ")"; }

    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {
        private TranslatedString title;
        /**
         * EXPANDED unless the profile gives an expansion; title and isVisible stay null when not
         * given.
         */
        private Expansion expansion = Expansion.EXPANDED;
        private final List<DisplayParameter> parameters = new ArrayList<>();
        private JavaScriptFunction isVisible;

        public Builder setTitle(TranslatedString title) { this.title = title; return this; }
        public Builder setExpansion(Expansion expansion) { this.expansion = expansion; return this; }
        public Builder setIsVisible(JavaScriptFunction isVisible) { this.isVisible = isVisible; return this; }
        /**
         * setParameters replaces the collected parameters, while addParameter and addParameters
         * append to them.
         */
        public Builder setParameters(List<DisplayParameter> parameters) { this.parameters.clear(); this.parameters.addAll(parameters); return this; }
        public Builder addParameter(DisplayParameter parameter) { parameters.add(parameter); return this; }
        public Builder addParameters(Collection<DisplayParameter> parameters) { this.parameters.addAll(parameters); return this; }
        public Section build() { return new Section(this); }
    }
}
