/*
 * Holds, in final fields, the result of probing a tag: its lock state, power state and optional
 * serial number and device details. The shorter constructors delegate with null for the missing
 * parts. The main constructor wraps those parts in Guava Optional, so their getters never return
 * null.
 */
package app.mp;

import app.device.DeviceId;
import ch.evvarix.nfcapp.model.raw.SerialNumber;

import com.google.common.base.Optional;

public class TagStatus {

	private final TagLockState state;

	private final PowerState tag;

	private final com.google.common.base.Optional<SerialNumber> serialNumber;

	private final com.google.common.base.Optional<DeviceId> details;

	/**
	 * Both serial number and details are absent.
	 */
	public TagStatus(TagLockState state, PowerState tag) {
		this(state, tag, null, null);
	}

	/**
	 * Details are absent.
	 */
	public TagStatus(TagLockState state, PowerState tag, SerialNumber serialNumber) {
		this(state, tag, serialNumber, null);
	}

	public TagStatus(TagLockState state, PowerState tag, SerialNumber serialNumber, DeviceId details) {
		this.state = state;
		this.tag = tag;
		this.serialNumber = Optional.fromNullable(serialNumber);
		this.details = Optional.fromNullable(details);
	}


	/**
	 * @return the details
	 */
	public com.google.common.base.Optional<DeviceId> getDetails() {
		return details;
	}

	/**
	 * @return the status
	 */
	public TagLockState getState() {

		return state;
	}

	public PowerState getTag() {

		return tag;
	}

	/**
	 * @return the serialNumber
	 */
	public com.google.common.base.Optional<SerialNumber> getSerialNumber() {
		return serialNumber;
	}
}
