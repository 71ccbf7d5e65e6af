/*
 * Defines user-info entries, each tied to a value type that sets its numeric code and decides
 * which typed getter may read it. Each constant owns one mutable CommonValue, reached through
 * object(), so a value written there is seen wherever that constant is used. Each to_* getter
 * checks the declared type first and throws with a hint naming the matching getter.
 */
package com.zentafen.smf.constant;

import com.zentafen.smf.exception.SmfException;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>UserInfo</code>
 * <p>
 * SMF用户信息<br>
 * 枚举中参数为参数类型<br>
 * 注：封装时请遵循这里定义的类型,但在获取时可使用类似url参数获取的方式，
 * 如此处参数定义为整型 Integer，则使用 to_int方法获取，同理，
 * 如果定义为字符串类型，则使用to_string方法获取
 */
public enum UserInfo {
    /**
     * 无
     */
    NONE(String.class),
    /**
     * traceId
     */
    SMF_TRACE_ID(String.class),
    /**
     * 默认盒子id
     */
    SMF_DEFAULT_DEVID(String.class),
    /**
     * 日志目录
     */
    SMF_LOG_DIR(String.class);

    /**
     * 公用存储方式
     */
    public class CommonValue {
        /**
         * One slot per supported type; the to_* getters only read the slot that matches the
         * constant's declared type.
         */
        public int int_value;
        public boolean bool_value;
        public double double_value;
        public String str_value;
    }

    /**
     * 基数
     */
    public int base;

    /**
     * 对象类型
     */
    public Class type;

    /**
     * 转换方法
     */
    public Map<String, String> inner_map;

    /**
     * 实际对象
     */
    public CommonValue inner_obj;

    /**
     * 获取code值
     * 
     * @return int 整型
     */
    public int code() {
        // The code is the type base plus the declaration position; all four constants are
        // String-typed, so SMF_LOG_DIR gives 0x00100000 + 3 = 0x00100003.
        return base + ordinal();
    }

    private UserInfo(Class type) {
        inner_map = new HashMap<String, String>();
        this.type = type;
        this.inner_obj = new CommonValue();
        // A type outside these four leaves base at 0, so its codes would be plain ordinals.
        if (this.type.equals(String.class))
            this.base = 0x00100000;
        else if (this.type.equals(Integer.class))
            this.base = 0x00200000;
        else if (this.type.equals(Boolean.class))
            this.base = 0x00300000;
        else if (this.type.equals(Double.class))
            this.base = 0x00400000;
        // Maps a type's class name to the getter that suits it; the getters use it only to build
        // the hint in their error message.
        inner_map.put("java.lang.String", "to_string");
        inner_map.put("java.lang.Integer", "to_int");
        inner_map.put("java.lang.Boolean", "to_boolean");
        inner_map.put("java.lang.Double", "to_double");
    }

    /**
     * Returns the live holder, not a copy, so str_value written through it is what to_string later
     * returns.
     */
    public CommonValue object() {
        return this.inner_obj;
    }
    /**
     * 根据类型获取对应的值
     * 
     * @return boolean 布尔值
     */
    public boolean to_boolean() {
        // Rejects a type mismatch before reading, because the other slots only hold defaults; for
        // example, to_boolean on SMF_TRACE_ID throws with "try to_string".
        if (!this.type.equals(Boolean.class))
            throw new SmfException(ErrorCode.ERROR_PARAM.getCode(), "no Boolean value, try " + this.inner_map.get(this.type.getName()));
        return this.inner_obj.bool_value;
    }

    /**
     * 根据类型获取对应的值
     * 
     * @return double 双精度浮点
     */
    public double to_double() {
        if (!this.type.equals(Double.class))
            throw new SmfException(ErrorCode.ERROR_PARAM.getCode(), "no Double value, try " + this.inner_map.get(this.type.getName()));
        return this.inner_obj.double_value;
    }

    /**
     * 根据类型获取对应的值
     * 
     * @return int 整型
     */
    public int to_int() {
        if (!this.type.equals(Integer.class))
            throw new SmfException(ErrorCode.ERROR_PARAM.getCode(), "no Integer value, try " + this.inner_map.get(this.type.getName()));
        return this.inner_obj.int_value;
    }

    /**
     * 根据类型获取对应的值
     * 
     * @return String 字符串
     */
    public String to_string() {
        if (!this.type.equals(String.class))
            throw new SmfException(ErrorCode.ERROR_PARAM.getCode(), "no String value, try " + this.inner_map.get(this.type.getName()));
        return this.inner_obj.str_value;
    }
}
