/*
 * Drives PiHalUtils against PiCtrlSvrStandIn and PiPcSwitchStandIn, which are registered before
 * each test, and checks both the answers and the state the service keeps. Readings that no call
 * sets are first written straight into mSvc fields. register() returns the same object every time,
 * so values set in one test can still be there in the next. A test that changes a field other
 * tests depend on therefore puts it back in finally.
 */
package android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PiCtrlSvrStandIn;
import standin.PiPcSwitchStandIn;

@RunWith(RobolectricTestRunner.class)
public class PiHalUtilsTest {
    private PiCtrlSvrStandIn mSvc;

    @Before
    public void registerStandIns() {
        mSvc = PiCtrlSvrStandIn.register();
        PiPcSwitchStandIn.register();
    }

    @Test
    public void genericCommandsStoreAndReadNamedValues() {
        // The service keeps the text after the first space under the first word, so "fan 3" stores
        // "3" and a bare "fan" reads it back. An unset name gives empty text.
        PiHalUtils.piCtrlCmd("fan 3");
        assertEquals(3, PiHalUtils.piCtrlCmdRetInt("fan"));
        PiHalUtils.piCtrlCmd("gain 1.5");
        assertEquals(1.5, PiHalUtils.getCtrlCmdDouble("gain"), 0);
        assertEquals("1.5", PiHalUtils.getCtrlCmdStr("gain"));
        assertEquals("", PiHalUtils.getCtrlCmdStr("unset"));
    }

    @Test
    public void ledWorkModeThermalModeAndEyeTracker() {
        assertTrue(PiHalUtils.setLedColor(0xff0000));
        assertEquals(0xff0000, mSvc.ledColor);
        assertTrue(PiHalUtils.setVrWorkMode(PiSysUtils.PMX_WORK_MODE_2D));
        assertEquals(PiSysUtils.PMX_WORK_MODE_2D, PiHalUtils.getVrWorkMode());
        assertTrue(PiHalUtils.setCpuThermalMode(PiHalUtils.PI_CTRL_CPU_THERMAL_MODE_POWER_SAVE));
        assertEquals(PiHalUtils.PI_CTRL_CPU_THERMAL_MODE_POWER_SAVE, PiHalUtils.getCpuThermalMode());
        assertTrue(PiHalUtils.setTobiiEyeDeviceEnable(true));
        assertTrue(mSvc.tobiiEyeEnabled);
    }

    @Test
    public void deviceReadings() {
        mSvc.adcTemperature.put(1, 41.5);
        mSvc.lensType = 2;
        // 0b10 marks the second button as held. The service ANDs the queried mask with it, so a
        // query of 0b10 gives 1 and a query of 0b01 gives 0.
        mSvc.pressedButtons = 0b10;
        mSvc.pmxSerialNo.put(0, "PMX0001");
        mSvc.rsaVersion = 3;
        mSvc.rsaDeviceSn = "DEV42";
        assertEquals(41.5, PiHalUtils.getAdcTemprature(1), 0);
        assertEquals(2, PiHalUtils.getLensType());
        assertEquals(1, PiHalUtils.getHwBtnStatus(0b10));
        assertEquals(0, PiHalUtils.getHwBtnStatus(0b01));
        assertEquals("PMX0001", PiHalUtils.getPmxSerialNo(0));
        // getRsaChipInfo(0) is expected to return the chip version set above, 3.
        assertEquals(3, PiHalUtils.getRsaChipInfo(0));
        assertEquals("DEV42", PiHalUtils.getRsaChipDeviceSn());
        assertTrue(PiHalUtils.isRsaChipReady());
    }

    @Test
    public void textIoctlsStoreWhatTheirReadReturns() {
        // Each set returns empty text, and the matching get returns what was stored. The
        // sub-module version comes from the reading put into subModuleOta just before its query.
        assertEquals("", PiHalUtils.setLcdBacklightMode("2"));
        assertEquals("2", PiHalUtils.getLcdBacklightMode());
        assertEquals("", PiHalUtils.keyMapIoctl(PiHalUtils.PI_KEYMAP_IOCTL_CMD_SET_MODE + " 1"));
        assertEquals("1", PiHalUtils.keyMapIoctl(PiHalUtils.PI_KEYMAP_IOCTL_CMD_GET_MODE));
        mSvc.subModuleOta.readings.put("rSwVer 1", "2.0.1");
        assertEquals("", PiHalUtils.subModuleOtaStart(1, "/sdcard/ota.bin"));
        assertEquals("2.0.1", PiHalUtils.subModuleOtaQuery(1, PiHalUtils.PI_SUBMOUDLE_OTA_CMD_READ_SW_VERSION));
        assertEquals("", PiHalUtils.piPcSwicthIoctl("wMode 1"));
        assertEquals("1", PiHalUtils.piPcSwicthIoctl("rMode"));
    }

    @Test
    public void motorMovesWithinItsRangeOnlyWhileOpen() {
        assertTrue(PiHalUtils.motorOpen());
        int min = PiHalUtils.getMotorPositionMin();
        int max = PiHalUtils.getMotorPositionMax();
        // Moving to min * 0.01 = 58.0 mm puts the motor at 5800 steps. A move of +100 then gives
        // 5900, and a move of +max would reach 13100, which clamps to the 7200 maximum.
        assertTrue(PiHalUtils.motorMoveToPosition(min * PiCtrlSvrStandIn.MM_PER_STEP));
        assertTrue(PiHalUtils.motorMove(100, 0));
        assertEquals(min + 100, PiHalUtils.getMotorPositionCur());
        assertTrue(PiHalUtils.motorMove(max, 0));
        assertEquals(max, PiHalUtils.getMotorPositionCur());
        // 63.5 mm rounds to 6350 steps and reads back as 63.5 mm. Position type 2 is the maximum,
        // 7200 steps or 72 mm.
        assertTrue(PiHalUtils.motorMoveToPosition(63.5));
        assertEquals(63.5, PiHalUtils.getMotorPositionInMm(0), 1e-9);
        assertEquals(max * PiCtrlSvrStandIn.MM_PER_STEP, PiHalUtils.getMotorPositionInMm(2), 1e-9);
        assertTrue(PiHalUtils.motorClose());
        // Once the motor is closed, both kinds of move fail and the position stays at 63.5 mm.
        assertFalse(PiHalUtils.motorMove(10, 0));
        assertFalse(PiHalUtils.motorMoveToPosition(60));
        assertEquals(63.5, PiHalUtils.getMotorPositionInMm(0), 1e-9);
    }

    @Test
    public void subBatteryReportsChargeOnlyWhileOpen() {
        assertTrue(PiHalUtils.slaveBatteryOpen());
        assertTrue(PiHalUtils.slaveBatteryChargeEnable(true));
        // 1 means charging is enabled while the sub battery is open; after close, the status is
        // -1.
        assertEquals(1, PiHalUtils.slaveBatteryStatusQuery());
        assertTrue(PiHalUtils.slaveBatteryClose());
        assertEquals(-1, PiHalUtils.slaveBatteryStatusQuery());
    }

    @Test
    public void controllerPairingAndUnknownCommand() {
        assertTrue(PiHalUtils.controllerPair(1));
        assertEquals("1", PiHalUtils.controllerQueryInfo(PiHalUtils.PI_CONTROLLER_CMD_QUERY_CONNECT_STATUS + " 1"));
        assertTrue(PiHalUtils.controllerUnPair(1));
        assertEquals("0", PiHalUtils.controllerQueryInfo(PiHalUtils.PI_CONTROLLER_CMD_QUERY_CONNECT_STATUS + " 1"));
        // An unknown command falls through to the controller text ioctl, and the test only expects
        // a non-empty answer.
        assertFalse(PiHalUtils.controllerQueryInfo("bogus").isEmpty());
    }

    @Test
    public void rsaEncodeThenDecodeGivesTheInputBack() {
        byte[] block = PiHalUtils.pmxRsaEncode("activation-code");
        // The 2048-bit key gives 256-byte blocks, and this block size is what the constant must
        // match.
        assertEquals(PiHalUtils.PMX_RSA_DECODE_BLOCK_SIZE, block.length);
        assertArrayEquals("activation-code".getBytes(StandardCharsets.UTF_8), PiHalUtils.pmxRsaDecode2Byte(block));
        assertEquals("activation-code", PiHalUtils.pmxRsaDecode2Str(block));
        // Two lowercase hex digits per byte: the text form that pmxRsaDecodeHexStr2Str takes.
        StringBuilder hex = new StringBuilder();
        for (byte b : block) {
            hex.append(String.format("%02x", b));
        }
        assertEquals("activation-code", PiHalUtils.pmxRsaDecodeHexStr2Str(hex.toString()));
        // 300 bytes is more than one PKCS#1 block of a 2048-bit key can hold, so encoding gives
        // null.
        assertNull(PiHalUtils.pmxRsaEncode(new byte[300]));
    }

    @Test
    public void rsaAnswersFollowedByMoreDataAreRead() {
        // Each byte answer is now followed by two zero ints. The reads must stop at the array and
        // still succeed.
        mSvc.rsaReplyTrailingInts = 2;
        try {
            byte[] block = PiHalUtils.pmxRsaEncode("activation-code");
            assertEquals(PiHalUtils.PMX_RSA_DECODE_BLOCK_SIZE, block.length);
            assertArrayEquals("activation-code".getBytes(StandardCharsets.UTF_8), PiHalUtils.pmxRsaDecode2Byte(block));
            byte[] signature = new byte[PiHalUtils.PMX_RSA_DECODE_BLOCK_SIZE];
            assertTrue(PiHalUtils.pmxRsaSetActiveSignature(signature));
            assertArrayEquals(signature, PiHalUtils.pmxRsaGetActiveSignature());
        } finally {
            // Put back because the tests that run later share this service object.
            mSvc.rsaReplyTrailingInts = 0;
        }
    }

    @Test
    public void rsaActiveSignatureAndState() {
        byte[] signature = new byte[PiHalUtils.PMX_RSA_DECODE_BLOCK_SIZE];
        signature[7] = 7;
        assertTrue(PiHalUtils.pmxRsaSetActiveSignature(signature));
        assertArrayEquals(signature, PiHalUtils.pmxRsaGetActiveSignature());
        // The active state is sent to the chip as one byte and read back as an int.
        assertTrue(PiHalUtils.setDeviceActiveStateInRsaChip(1));
        assertEquals(1, PiHalUtils.getDeviceActiveStateFromRsaChip());
    }

    @Test
    public void shellCommands() {
        // The command runs through sh -c on the host, with stderr merged into the returned output.
        assertEquals("hi\n", PiHalUtils.execShCmd("echo hi"));
        assertTrue(PiHalUtils.execSystemCmd("true"));
    }

    @Test
    public void invalidParamsAreRefusedBeforeTheCall() {
        // Empty or null text, an empty array and a short block are each turned away with "invalid
        // param", null, empty text or false. 10 bytes is not a 256-byte block, and "abc" is not
        // whole hex pairs.
        assertEquals("invalid param", PiHalUtils.execShCmd(""));
        assertEquals("invalid param", PiHalUtils.keyMapIoctl(null));
        assertEquals("invalid param", PiHalUtils.controllerQueryInfo(""));
        assertFalse(PiHalUtils.execSystemCmd(null));
        assertNull(PiHalUtils.pmxRsaEncode(new byte[0]));
        assertNull(PiHalUtils.pmxRsaDecode2Byte(new byte[10]));
        assertEquals("", PiHalUtils.pmxRsaDecode2Str(new byte[10]));
        assertEquals("", PiHalUtils.pmxRsaDecodeHexStr2Str("abc"));
        assertFalse(PiHalUtils.pmxRsaSetActiveSignature(new byte[10]));
    }
}
