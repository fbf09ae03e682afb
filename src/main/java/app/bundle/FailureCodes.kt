/*
 * Turns integer failure codes into descriptions through two lookup tables, and holds the integer
 * constants for one of them. `describeFailure` works on the detailed code: with failure code 800
 * it returns that code's digits, and otherwise it asks `CODE_SOURCES`, which is built from this
 * object. `describeCode` asks `FAILURE_SOURCES`, which is built from the `Failures`,
 * `TransactionFailures` and `ConfigFailures` sources instead. The two tables are fixed when the
 * object is first initialised and are not changed after that.
 */
package app.bundle

import io.renbeza.client.Failures
import io.renbeza.client.config.ConfigFailures
import io.renbeza.client.transaction.TransactionFailures

object FailureCodes {

    /**
     * Each constant's name only repeats its value, so the meaning of a code comes from where it is
     * consumed; the declarations are not in numeric order.
     */
    const val ERROR_1 = 1
    const val ERROR_2 = 2
    const val ERROR_10 = 10
    const val ERROR_11 = 11
    const val ERROR_12 = 12
    const val ERROR_13 = 13
    const val ERROR_14 = 14
    const val ERROR_15 = 15
    const val ERROR_20 = 20
    const val ERROR_21 = 21
    const val ERROR_22 = 22
    const val ERROR_23 = 23
    const val ERROR_24 = 24
    const val ERROR_25 = 25
    const val ERROR_30 = 30
    const val ERROR_31 = 31
    const val ERROR_40 = 40
    const val ERROR_50 = 50
    const val ERROR_60 = 60
    const val ERROR_61 = 61
    const val ERROR_62 = 62
    const val ERROR_65 = 65
    const val ERROR_66 = 66
    const val ERROR_70 = 70
    const val ERROR_71 = 71
    const val ERROR_75 = 75
    const val ERROR_195 = 195
    const val ERROR_1100 = 1100
    const val ERROR_76 = 76
    const val ERROR_199 = 199
    const val ERROR_1110 = 1110
    const val ERROR_77 = 77
    const val ERROR_200 = 200
    const val ERROR_1120 = 1120
    const val ERROR_78 = 78
    const val ERROR_210 = 210
    const val ERROR_1130 = 1130
    const val ERROR_80 = 80
    const val ERROR_240 = 240
    const val ERROR_1150 = 1150
    const val ERROR_90 = 90
    const val ERROR_250 = 250
    const val ERROR_1151 = 1151
    const val ERROR_91 = 91
    const val ERROR_251 = 251
    const val ERROR_1160 = 1160
    const val ERROR_92 = 92
    const val ERROR_280 = 280
    const val ERROR_1200 = 1200
    const val ERROR_95 = 95
    const val ERROR_300 = 300
    const val ERROR_1210 = 1210
    const val ERROR_96 = 96
    const val ERROR_310 = 310
    const val ERROR_1215 = 1215
    const val ERROR_97 = 97
    const val ERROR_320 = 320
    const val ERROR_1220 = 1220
    const val ERROR_98 = 98
    const val ERROR_330 = 330
    const val ERROR_1230 = 1230
    const val ERROR_100 = 100
    const val ERROR_400 = 400
    const val ERROR_2000 = 2000
    const val ERROR_101 = 101
    const val ERROR_410 = 410
    const val ERROR_3000 = 3000
    const val ERROR_102 = 102
    const val ERROR_420 = 420
    const val ERROR_5000 = 5000
    const val ERROR_103 = 103
    const val ERROR_430 = 430
    const val ERROR_5001 = 5001
    const val ERROR_105 = 105
    const val ERROR_950 = 950
    const val ERROR_5010 = 5010
    const val ERROR_108 = 108
    const val ERROR_990 = 990
    const val ERROR_5011 = 5011
    const val ERROR_110 = 110
    const val ERROR_1000 = 1000
    const val ERROR_5020 = 5020
    const val ERROR_111 = 111
    const val ERROR_1001 = 1001
    const val ERROR_5030 = 5030
    const val ERROR_112 = 112
    const val ERROR_1002 = 1002
    const val ERROR_5040 = 5040
    const val ERROR_113 = 113
    const val ERROR_1003 = 1003
    /**
     * Negative codes are spelled with MINUS because a name cannot contain a minus sign;
     * describeFailure sends negative detailed codes to the table lookup even when the failure code
     * is 800.
     */
    const val ERROR_MINUS_1 = -1
    const val ERROR_114 = 114
    const val ERROR_1004 = 1004
    const val ERROR_MINUS_2 = -2
    const val ERROR_115 = 115
    const val ERROR_1005 = 1005
    const val ERROR_MINUS_3 = -3
    const val ERROR_120 = 120
    const val ERROR_1006 = 1006
    const val ERROR_MINUS_5 = -5
    const val ERROR_121 = 121
    const val ERROR_1007 = 1007
    const val ERROR_MINUS_10 = -10
    const val ERROR_122 = 122
    const val ERROR_1008 = 1008
    const val ERROR_MINUS_11 = -11
    const val ERROR_123 = 123
    const val ERROR_1009 = 1009
    const val ERROR_MINUS_12 = -12
    const val ERROR_124 = 124
    const val ERROR_1013 = 1013
    const val ERROR_125 = 125
    const val ERROR_1020 = 1020
    const val ERROR_126 = 126
    const val ERROR_1021 = 1021
    const val ERROR_127 = 127
    const val ERROR_1022 = 1022
    const val ERROR_130 = 130
    const val ERROR_1023 = 1023
    const val ERROR_131 = 131
    const val ERROR_1024 = 1024
    const val ERROR_150 = 150
    const val ERROR_1025 = 1025
    const val ERROR_151 = 151
    const val ERROR_1030 = 1030
    const val ERROR_152 = 152
    const val ERROR_1040 = 1040
    const val ERROR_153 = 153
    const val ERROR_1041 = 1041
    const val ERROR_160 = 160
    const val ERROR_1042 = 1042
    const val ERROR_165 = 165
    const val ERROR_1043 = 1043
    const val ERROR_166 = 166
    const val ERROR_1044 = 1044
    const val ERROR_167 = 167
    const val ERROR_1045 = 1045
    const val ERROR_168 = 168
    const val ERROR_1046 = 1046
    const val ERROR_169 = 169
    const val ERROR_1047 = 1047
    const val ERROR_170 = 170
    const val ERROR_1050 = 1050
    const val ERROR_175 = 175
    const val ERROR_1060 = 1060
    const val ERROR_180 = 180
    const val ERROR_1061 = 1061
    const val ERROR_190 = 190
    const val ERROR_1062 = 1062
    const val ERROR_191 = 191
    const val ERROR_1063 = 1063
    const val ERROR_192 = 192
    const val ERROR_1080 = 1080
    const val ERROR_193 = 193
    const val ERROR_1081 = 1081
    const val ERROR_194 = 194
    const val ERROR_1090 = 1090

    /**
     * `Int::class.javaObjectType` is the boxed `java.lang.Integer` class rather than the primitive
     * int class; this describer is given the three external failure sources.
     */
    private val FAILURE_SOURCES = CodeDescriber(Int::class.javaObjectType, Failures, TransactionFailures, ConfigFailures)
    /**
     * This describer is given this object itself as its source, so it is separate from
     * `FAILURE_SOURCES` and does not read those three sources.
     */
    private val CODE_SOURCES = CodeDescriber(Int::class.javaObjectType, FailureCodes)

    /**
     * Get description of the failure.
     *
     * @param detailedCode the detailed failure code
     * @param code the failure code
     * @param qualify whether the description is qualified
     *
     * @return the description of the detailed code, or the detailed code itself if the failure code is 800
     */

    fun describeFailure(code: Int?, detailedCode: Int?, qualify: Boolean = false): String? {
        // The shortcut applies only when code is exactly 800 and the detailed code is null or not
        // negative; for example (800, 42) takes this branch, while (800, -1) does not.
        return if (code == 800 && (detailedCode == null || detailedCode >= 0)) {
            // Returns the digits of the detailed code, so (800, 42) gives "42", and a null
            // detailed code gives null.
            detailedCode?.toString()
        } else {
            // The lookup uses detailedCode, not code, so (5, 10) asks for a description of 10; the
            // failure code only chooses between this branch and the shortcut above.
            CODE_SOURCES.describe(detailedCode, qualify)
        }
    }

    /**
     * Get description of code.
     *
     * @param code the code to describe
     * @param qualify whether the description is qualified
     *
     * @return the description of code, if any
     */
    fun describeCode(code: Int?, qualify: Boolean): String? {
        // This reads the external failure tables, not `CODE_SOURCES`, so the same number can give
        // a different result here than through `describeFailure`.
        return FAILURE_SOURCES.describe(code, qualify)
    }

}
