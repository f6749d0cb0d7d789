/*
 * Supplies the app's built-in device profiles as a fixed, in-memory list of ProfileDescriptor
 * values that callers read through the ProfileDescriptorSource interface. The list is built once,
 * when the object is first accessed, and getProfileDescriptors hands back that same instance on
 * each call, so nothing here reads the XML files at runtime. Each entry only names its XML file
 * and carries the lookup keys and display data for it. The isEnabled predicate at the end returns
 * true for any descriptor, so consumers that filter with it keep the whole list.
 */
package ch.evvarix.nfcapp.profiles

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.PoweredMode
import ch.evvarix.nfcapp.profile.DataProfileId
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileDescriptor
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource

/**
 * Device profiles that are built into the app.
 */
object IntegratedProfilesImpl : ProfileDescriptorSource {

    /**
     * Returns the stored list itself rather than building a new one, so callers see identical
     * contents on every call. This function is declared above the property it returns. That is
     * fine because it can only be called on the object after the object's initializer, including
     * the list below, has finished.
     */
    override fun getProfileDescriptors(): List<ProfileDescriptor> = profileDescriptors

    /**
     * Each entry is built from the same pieces in the same order. They are the XML file name, the
     * BUILT_IN source, a display name, two hex numbers, one or more DataProfileId name/version
     * pairs, a PoweredMode, and an optional string resource. The file name spells out the two
     * numbers, so 0x04 and 0x360014 give PROFILE_DDV_04_360014.xml, and many data profile names
     * follow the same digits, as in DDV04360014. Display names are not unique here; for example,
     * "EnergyValve 4.2" appears for both 0x290014 and 0x290015, so the numbers rather than the
     * text tell entries apart. In this list, each of the five POWERED entries has a string
     * resource and each NO entry has null.
     */
    private val profileDescriptors: List<ProfileDescriptor> = listOf(
        ProfileDescriptor(
            "PROFILE_DDV_01_000001.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV", 0x01, 1,
            listOf(DataProfileId("DDV01000001", "1.0")),
            PoweredMode.POWERED, R.string.PROFILE_DDV_01_000001_profile_name
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_000010.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV", 0x04, 0x10,
            listOf(DataProfileId("DDV04000010", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_000BEE.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Meine Biene", 0x04, 0xBEE,
            listOf(DataProfileId("DDV04000BEE", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360000.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-AZ", 0x04, 0x360000,
            listOf(DataProfileId("DDV04360000", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360001.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-AZ KPI", 0x04, 0x360001,
            listOf(DataProfileId("DDV04360001", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360002.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-AZ KPI Plus", 0x04, 0x360002,
            listOf(DataProfileId("DDV04360002", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360003.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-AZ KPI Plus Curve", 0x04, 0x360003,
            listOf(DataProfileId("DDV04360003", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360004.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-AZ v1.11", 0x04, 0x360004,
            listOf(DataProfileId("DDV04360004", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360010.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-BAC", 0x04, 0x360010,
            listOf(DataProfileId("DDV04360010", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360011.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-BAC KPI", 0x04, 0x360011,
            listOf(DataProfileId("DDV04360011", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360012.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-BAC/mod KPI", 0x04, 0x360012,
            listOf(DataProfileId("DDV04360012", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360013.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-BAC/mod KPI Plus", 0x04, 0x360013,
            listOf(DataProfileId("DDV04360013", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360014.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-BAC/mod KPI Plus Curve", 0x04, 0x360014,
            listOf(DataProfileId("DDV04360014", "1.0")),
            PoweredMode.POWERED, R.string.PROFILE_DDV_04_360014_profile_name
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360015.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-BAC/mod v1.11", 0x04, 0x360015,
            listOf(DataProfileId("DDV04360015", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360020.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-SuperCap", 0x04, 0x360020,
            listOf(DataProfileId("DDV04360020", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360021.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-SuperCap KPI", 0x04, 0x360021,
            listOf(DataProfileId("DDV04360021", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360022.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-SuperCap BAC/mod KPI", 0x04, 0x360022,
            listOf(DataProfileId("DDV04360022", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360023.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-SuperCap BAC/mod KPI Plus", 0x04, 0x360023,
            listOf(DataProfileId("DDV04360023", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360024.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-SuperCap BAC/mod KPI Plus Curve", 0x04, 0x360024,
            listOf(DataProfileId("DDV04360024", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360025.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PR-SuperCap BAC/mod v1.11", 0x04, 0x360025,
            listOf(DataProfileId("DDV04360025", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360030.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-AZ Cloud", 0x04, 0x360030,
            listOf(DataProfileId("DDV04360030", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360031.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-AZ Cloud KPI Plus", 0x04, 0x360031,
            listOf(DataProfileId("DDV04360031", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360032.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-AZ Cloud KPI Plus Curve", 0x04, 0x360032,
            listOf(DataProfileId("DDV04360032", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360033.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-AZ v1.11", 0x04, 0x360033,
            listOf(DataProfileId("DDV04360033", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360040.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-BAC Cloud", 0x04, 0x360040,
            listOf(DataProfileId("DDV04360040", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360041.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-BAC/mod Cloud", 0x04, 0x360041,
            listOf(DataProfileId("DDV04360041", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360042.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-BAC/mod Cloud KPI Plus", 0x04, 0x360042,
            listOf(DataProfileId("DDV04360042", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360043.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-BAC/mod Cloud KPI Plus Curve", 0x04, 0x360043,
            listOf(DataProfileId("DDV04360043", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360044.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-BAC/mod v1.11", 0x04, 0x360044,
            listOf(DataProfileId("DDV04360044", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360050.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-SuperCap Cloud", 0x04, 0x360050,
            listOf(DataProfileId("DDV04360050", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360051.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-SuperCap BAC/mod Cloud", 0x04, 0x360051,
            listOf(DataProfileId("DDV04360051", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360052.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-SuperCap BAC/mod Cloud KPI Plus", 0x04, 0x360052,
            listOf(DataProfileId("DDV04360052", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360053.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-SuperCap BAC/mod Cloud KPI Plus Curve", 0x04, 0x360053,
            listOf(DataProfileId("DDV04360053", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_360054.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "PM-SuperCap BAC/mod v1.11", 0x04, 0x360054,
            listOf(DataProfileId("DDV04360054", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0000.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "6-way EPIV", 0x04, 0x3E0000,
            listOf(DataProfileId("DDV043E0000", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0001.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "6-way EPIV v2", 0x04, 0x3E0001,
            listOf(DataProfileId("DDV043E0001", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0002.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "6-way EPIV NFCSilent v2", 0x04, 0x3E0002,
            listOf(DataProfileId("DDV043E0002", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0010.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "6-way PIQCV", 0x04, 0x3E0010,
            listOf(DataProfileId("DDV043E0010", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0023.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV AP PD", 0x04, 0x3E0023,
            listOf(DataProfileId("eEI7aj38", "0.1"), DataProfileId("D45EuDN7", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0025.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV AP PD Extended", 0x04, 0x3E0025,
            listOf(DataProfileId("D45EuDN7", "1.1"), DataProfileId("eEI7aj38", "0.1")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0026.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV AP PD  with PoE", 0x04, 0x3E0026,
            listOf(DataProfileId("default", "0.1"), DataProfileId("D45EuDN7", "1.8"), DataProfileId("eEI7aj38", "0.1")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0027.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV AP PD  with PoE II", 0x04, 0x3E0027,
            listOf(DataProfileId("default", "0.1"), DataProfileId("eEI7aj38", "0.1"), DataProfileId("D45EuDN7", "1.10")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0028.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV AP PD EU/AP", 0x04, 0x3E0028,
            listOf(DataProfileId("D45EuDN7", "1.12")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0029.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VAV AP PD EU/AP II", 0x04, 0x3E0029,
            listOf(DataProfileId("D45EuDN7", "1.12")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0060.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ePIV RC_07.1", 0x04, 0x3E0060,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "0.7.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0061.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ePIV RC_08", 0x04, 0x3E0061,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "1.0.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0062.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ePIV RC_08.1", 0x04, 0x3E0062,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "1.1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0063.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            " EPIV 4.1 RC_01", 0x04, 0x3E0063,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "1.2.6")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0080.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FM RC_07.1", 0x04, 0x3E0080,
            listOf(DataProfileId("FlowMeter", "0.2.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0081.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FM RC_08", 0x04, 0x3E0081,
            listOf(DataProfileId("FlowMeter", "1.0.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0082.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FM RC_08.1", 0x04, 0x3E0082,
            listOf(DataProfileId("FlowMeter", "1.1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E0083.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FlowMeter 4.1 RC_01", 0x04, 0x3E0083,
            listOf(DataProfileId("FlowMeter", "1.2.6")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_3E00E0.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "CQ BACnet", 0x04, 0x3E00E0,
            listOf(DataProfileId("DDV043E00E0", "1.0")),
            PoweredMode.POWERED, R.string.PROFILE_DDV_04_3E00E0_profile_name
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0000.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Unit RS1", 0x04, 0x4F0000,
            listOf(DataProfileId("DDV044F0000", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0010.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Sensor Unit 10", 0x04, 0x4F0010,
            listOf(DataProfileId("Rsu1NoDisplay", "0.3.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0011.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Sensor Unit 11", 0x04, 0x4F0011,
            listOf(DataProfileId("Rsu1NoDisplay", "0.3.2")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0020.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit without Display", 0x04, 0x4F0020,
            listOf(DataProfileId("Rou1NoDisplay", "0.3.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0021.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit without Display", 0x04, 0x4F0021,
            listOf(DataProfileId("Rou1NoDisplay", "0.3.4")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0040.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit with BACnet and Modbus, no Display", 0x04, 0x4F0040,
            listOf(DataProfileId("Rou1NoDisplayRs485", "0.0.1")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0041.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ROU with BACnet and Modbus, no Display", 0x04, 0x4F0041,
            listOf(DataProfileId("Rou1NoDisplayRs485", "0.0.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0050.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit with Display", 0x04, 0x4F0050,
            listOf(DataProfileId("Rou1WithDisplay", "0.3.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0051.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit with Display", 0x04, 0x4F0051,
            listOf(DataProfileId("Rou1WithDisplay", "0.3.4")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0070.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit with BACnet and Modbus, with Display", 0x04, 0x4F0070,
            listOf(DataProfileId("Rou1WithDisplayRs485", "0.0.1")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_4F0071.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ROU with BACnet and Modbus, with Display", 0x04, 0x4F0071,
            listOf(DataProfileId("Rou1WithDisplayRs485", "0.0.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_610000.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VRU D3 / M1 / M1R", 0x04, 0x610000,
            listOf(DataProfileId("DDV04610000", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_610001.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VRU D3 / M1 / M1R v2", 0x04, 0x610001,
            listOf(DataProfileId("DDV04610001", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_610002.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "VRU D3 / M1 / M1R v3", 0x04, 0x610002,
            listOf(DataProfileId("DDV04610002", "1.0")),
            PoweredMode.POWERED, R.string.PROFILE_DDV_04_610002_profile_name
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_610011.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "JR Open Close Actuator", 0x04, 0x610011,
            listOf(DataProfileId("JROpenCloseActuator", "0.1.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_610021.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "JR BAC/mod", 0x04, 0x610021,
            listOf(DataProfileId("JRBacnetActuator", "0.1.5")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_F00000.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Contoso LC", 0x04, 0xF00000,
            listOf(DataProfileId("DDV04F00000", "1.0")),
            PoweredMode.POWERED, R.string.PROFILE_DDV_04_F00000_profile_name
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_F00010.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Smart Bypass Damper", 0x04, 0xF00010,
            listOf(DataProfileId("DDV04F00010", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_F00050.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Fabrikam LC", 0x04, 0xF00050,
            listOf(DataProfileId("DDV04F00050", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_F00060.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Act-Aqua", 0x04, 0xF00060,
            listOf(DataProfileId("DDV04F00060", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF50.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FM RC_05", 0x04, 0xFFFF50,
            listOf(DataProfileId("FlowMeter", "0.0.9")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF51.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FM RC_06", 0x04, 0xFFFF51,
            listOf(DataProfileId("FlowMeter", "0.1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF52.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "FM RC_07", 0x04, 0xFFFF52,
            listOf(DataProfileId("FlowMeter", "0.2.2")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF5C.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ePIV RC_05", 0x04, 0xFFFF5C,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "0.5.4")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF5D.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ePIV RC_06", 0x04, 0xFFFF5D,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "0.6.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF5E.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ePIV RC_07", 0x04, 0xFFFF5E,
            listOf(DataProfileId("ElectronicPressureIndependentValve", "0.7.2")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF70.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Unit vROU", 0x04, 0xFFFF70,
            listOf(DataProfileId("DDV04FFFF70", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF71.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Unit vROU with display stage 1", 0x04, 0xFFFF71,
            listOf(DataProfileId("DDV04FFFF71", "1.0")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_04_FFFF72.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "Room Operating Unit - 150% profile", 0x04, 0xFFFF72,
            listOf(DataProfileId("RoomOperatingUnitStage1", "0.3.4")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290010.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "EnergyValve 4.0", 0x06, 0x290010,
            listOf(DataProfileId("EnergyValve4", "0.9.4")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290012.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "EnergyValve 4.0 v2", 0x06, 0x290012,
            listOf(DataProfileId("EnergyValve4", "0.9.7")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290013.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "EnergyValve 4.1", 0x06, 0x290013,
            listOf(DataProfileId("EnergyValve4", "0.10.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290014.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "EnergyValve 4.2", 0x06, 0x290014,
            listOf(DataProfileId("EnergyValve4", "0.13.10")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290015.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "EnergyValve 4.2", 0x06, 0x290015,
            listOf(DataProfileId("EnergyValve4", "0.13.16")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290040.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ThermalEnergyMeter", 0x06, 0x290040,
            listOf(DataProfileId("ThermalEnergyMeter4", "0.4.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290042.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ThermalEnergyMeter v2", 0x06, 0x290042,
            listOf(DataProfileId("ThermalEnergyMeter4", "0.4.6")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290043.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ThermalEnergyMeter 1.1", 0x06, 0x290043,
            listOf(DataProfileId("ThermalEnergyMeter4", "0.5.3")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290044.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "ThermalEnergyMeter 4.2", 0x06, 0x290044,
            listOf(DataProfileId("ThermalEnergyMeter4", "0.7.5")),
            PoweredMode.NO, null
        ),
        ProfileDescriptor(
            "PROFILE_DDV_06_290060.xml",
            DeviceProfile.ProfileSource.BUILT_IN,
            "CadEVNG4MITSU", 0x06, 0x290060,
            listOf(DataProfileId("CadEVNG4MITSU", "0.4.1")),
            PoweredMode.NO, null
        )
    )

    // Every integrated profile is enabled.
    override fun isEnabled(): (ProfileDescriptor) -> Boolean = { true }
}
