/*
 * Maps bracketed text tags, such as "[微笑]" or "[OK]", to drawable ids under R.mipmap, so a caller
 * holding one of these tags can find the image to show in its place. The tags are public string
 * constants f1 to f105. A static initializer pairs each constant fN with R.mipmap.fN through a
 * private put helper, filling the public map gifFaceInfo once, when the class is first
 * initialized. Lookup is by exact string, brackets included, and the class has no method that
 * searches text for tags.
 */
package com.obbelor.wisdomeducation.utils;

import com.obbelor.wisdomeducation.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static members; nothing here creates an instance, and all the state lives in the one shared
 * map.
 */
public class FaceData {

    /**
     * Keyed by the full tag text and valued by the mipmap id. Because HashMap compares keys with
     * equals, get returns null for any string that is not exactly one of the tags, for example
     * "微笑" without its brackets. It must stay declared above the static block so the map exists
     * when that block fills it. The field is public and mutable, so code elsewhere can add or
     * remove entries and every reader sees the change.
     */
    public static Map<String,Integer> gifFaceInfo = new HashMap<>();


    /**
     * Each tag is the whole text including its square brackets, and the number in the name links
     * the constant to its image: f1 goes with R.mipmap.f1, and so on. These are compile-time
     * constants, so they are copied into the code that reads them. Reading FaceData.f1 elsewhere
     * therefore does not by itself run the static block, but touching gifFaceInfo does.
     */
    public static final String f1 = "[微笑]";
    public static final String f2 = "[撇嘴]";
    public static final String f3 = "[色]";
    public static final String f4 = "[瞪眼]";
    public static final String f5 = "[得意]";
    public static final String f6 = "[大哭]";
    public static final String f7 = "[害羞]";
    public static final String f8 = "[闭嘴]";
    public static final String f9 = "[睡觉]";
    public static final String f10 = "[哭泣]";
    public static final String f11 = "[尴尬]";
    public static final String f12 = "[愤怒]";
    public static final String f13 = "[调皮]";
    public static final String f14 = "[呲牙]";
    public static final String f15 = "[惊讶]";
    public static final String f16 = "[伤心]";
    public static final String f17 = "[酷]";
    public static final String f18 = "[汗]";
    public static final String f19 = "[抓狂]";
    public static final String f20 = "[吐]";
    public static final String f21 = "[偷笑]";
    public static final String f22 = "[可爱]";
    public static final String f23 = "[白眼]";
    public static final String f24 = "[傲慢]";
    public static final String f25 = "[饥饿]";
    public static final String f26 = "[困]";
    public static final String f27 = "[惊恐]";
    public static final String f28 = "[流汗]";
    public static final String f29 = "[憨笑]";
    public static final String f30 = "[悠闲]";
    public static final String f31 = "[奋斗]";
    public static final String f32 = "[咒骂]";
    public static final String f33 = "[疑问]";
    public static final String f34 = "[嘘]";
    public static final String f35 = "[晕]";
    public static final String f36 = "[折磨]";
    public static final String f37 = "[衰]";
    public static final String f38 = "[骷髅]";
    public static final String f39 = "[敲打]";
    public static final String f40 = "[再见]";
    public static final String f41 = "[擦汗]";
    public static final String f42 = "[抠鼻]";
    public static final String f43 = "[鼓掌]";
    public static final String f44 = "[糗大了]";
    public static final String f45 = "[坏笑]";
    public static final String f46 = "[左哼哼]";
    public static final String f47 = "[右哼哼]";
    public static final String f48 = "[哈欠]";
    public static final String f49 = "[鄙视]";
    public static final String f50 = "[委屈]";
    public static final String f51 = "[快哭了]";
    public static final String f52 = "[阴险]";
    public static final String f53 = "[亲亲]";
    public static final String f54 = "[吓]";
    public static final String f55 = "[可怜]";
    public static final String f56 = "[刀]";
    public static final String f57 = "[西瓜]";
    public static final String f58 = "[啤酒]";
    public static final String f59 = "[篮球]";
    public static final String f60 = "[乒乓球]";
    public static final String f61 = "[咖啡]";
    public static final String f62 = "[吃饭]";
    public static final String f63 = "[猪头]";
    public static final String f64 = "[玫瑰]";
    public static final String f65 = "[凋谢]";
    public static final String f66 = "[嘴唇]";
    public static final String f67 = "[爱心]";
    public static final String f68 = "[心碎]";
    public static final String f69 = "[蛋糕]";
    public static final String f70 = "[闪电]";
    public static final String f71 = "[炸弹]";
    public static final String f72 = "[匕首]";
    public static final String f73 = "[足球]";
    public static final String f74 = "[爬虫]";
    public static final String f75 = "[便便]";
    public static final String f76 = "[月亮]";
    public static final String f77 = "[太阳]";
    public static final String f78 = "[礼物]";
    public static final String f79 = "[拥抱]";
    public static final String f80 = "[强]";
    public static final String f81 = "[弱]";
    public static final String f82 = "[握手]";
    public static final String f83 = "[胜利]";
    public static final String f84 = "[抱拳]";
    public static final String f85 = "[勾引]";
    public static final String f86 = "[拳头]";
    public static final String f87 = "[小拇指]";
    public static final String f88 = "[爱你]";
    public static final String f89 = "[不行]";
    /**
     * Unlike the other tags this one is ASCII letters, and because matching is case-sensitive only
     * "[OK]" finds its image, not "[ok]".
     */
    public static final String f90 = "[OK]";
    public static final String f91 = "[爱情]";
    public static final String f92 = "[飞吻]";
    public static final String f93 = "[摇晃]";
    public static final String f94 = "[颤抖]";
    public static final String f95 = "[怄火]";
    public static final String f96 = "[芭蕾]";
    public static final String f97 = "[鞠躬]";
    public static final String f98 = "[背影]";
    public static final String f99 = "[跳绳]";
    public static final String f100 = "[投降]";
    public static final String f101 = "[蹦跳]";
    public static final String f102 = "[尬舞]";
    public static final String f103 = "[献吻]";
    public static final String f104 = "[右太极]";
    /**
     * Last tag. Adding a face takes a new constant here and a matching put in the static block,
     * and nothing counts the entries, so the two lists must be kept in step by hand.
     */
    public static final String f105 = "[左太极]";

    /**
     * Puts tag to id into the given map. Map.put replaces the value of an equal key, so if two
     * constants ever held the same text, the later line in the static block would decide which
     * image that tag shows.
     */
    private static void addString(Map<String, Integer> map, String tag, int id){
        map.put(tag,id);
    }

    static {
        // Runs once, when the class is initialized, and fills the map in order from f1 to f105,
        // one put per constant. R.mipmap.fN are int ids generated by the Android build from the
        // mipmap resources, so each resource f1 to f105 has to exist or this block does not
        // compile.
        addString(gifFaceInfo,f1,R.mipmap.f1);
        addString(gifFaceInfo,f2,R.mipmap.f2);
        addString(gifFaceInfo,f3,R.mipmap.f3);
        addString(gifFaceInfo,f4,R.mipmap.f4);
        addString(gifFaceInfo,f5,R.mipmap.f5);
        addString(gifFaceInfo,f6,R.mipmap.f6);
        addString(gifFaceInfo,f7,R.mipmap.f7);
        addString(gifFaceInfo,f8,R.mipmap.f8);
        addString(gifFaceInfo,f9,R.mipmap.f9);
        addString(gifFaceInfo,f10,R.mipmap.f10);
        addString(gifFaceInfo,f11,R.mipmap.f11);
        addString(gifFaceInfo,f12,R.mipmap.f12);
        addString(gifFaceInfo,f13,R.mipmap.f13);
        addString(gifFaceInfo,f14,R.mipmap.f14);
        addString(gifFaceInfo,f15,R.mipmap.f15);
        addString(gifFaceInfo,f16,R.mipmap.f16);
        addString(gifFaceInfo,f17,R.mipmap.f17);
        addString(gifFaceInfo,f18,R.mipmap.f18);
        addString(gifFaceInfo,f19,R.mipmap.f19);
        addString(gifFaceInfo,f20,R.mipmap.f20);
        addString(gifFaceInfo,f21,R.mipmap.f21);
        addString(gifFaceInfo,f22,R.mipmap.f22);
        addString(gifFaceInfo,f23,R.mipmap.f23);
        addString(gifFaceInfo,f24,R.mipmap.f24);
        addString(gifFaceInfo,f25,R.mipmap.f25);
        addString(gifFaceInfo,f26,R.mipmap.f26);
        addString(gifFaceInfo,f27,R.mipmap.f27);
        addString(gifFaceInfo,f28,R.mipmap.f28);
        addString(gifFaceInfo,f29,R.mipmap.f29);
        addString(gifFaceInfo,f30,R.mipmap.f30);
        addString(gifFaceInfo,f31,R.mipmap.f31);
        addString(gifFaceInfo,f32,R.mipmap.f32);
        addString(gifFaceInfo,f33,R.mipmap.f33);
        addString(gifFaceInfo,f34,R.mipmap.f34);
        addString(gifFaceInfo,f35,R.mipmap.f35);
        addString(gifFaceInfo,f36,R.mipmap.f36);
        addString(gifFaceInfo,f37,R.mipmap.f37);
        addString(gifFaceInfo,f38,R.mipmap.f38);
        addString(gifFaceInfo,f39,R.mipmap.f39);
        addString(gifFaceInfo,f40,R.mipmap.f40);
        addString(gifFaceInfo,f41,R.mipmap.f41);
        addString(gifFaceInfo,f42,R.mipmap.f42);
        addString(gifFaceInfo,f43,R.mipmap.f43);
        addString(gifFaceInfo,f44,R.mipmap.f44);
        addString(gifFaceInfo,f45,R.mipmap.f45);
        addString(gifFaceInfo,f46,R.mipmap.f46);
        addString(gifFaceInfo,f47,R.mipmap.f47);
        addString(gifFaceInfo,f48,R.mipmap.f48);
        addString(gifFaceInfo,f49,R.mipmap.f49);
        addString(gifFaceInfo,f50,R.mipmap.f50);
        addString(gifFaceInfo,f51,R.mipmap.f51);
        addString(gifFaceInfo,f52,R.mipmap.f52);
        addString(gifFaceInfo,f53,R.mipmap.f53);
        addString(gifFaceInfo,f54,R.mipmap.f54);
        addString(gifFaceInfo,f55,R.mipmap.f55);
        addString(gifFaceInfo,f56,R.mipmap.f56);
        addString(gifFaceInfo,f57,R.mipmap.f57);
        addString(gifFaceInfo,f58,R.mipmap.f58);
        addString(gifFaceInfo,f59,R.mipmap.f59);
        addString(gifFaceInfo,f60,R.mipmap.f60);
        addString(gifFaceInfo,f61,R.mipmap.f61);
        addString(gifFaceInfo,f62,R.mipmap.f62);
        addString(gifFaceInfo,f63,R.mipmap.f63);
        addString(gifFaceInfo,f64,R.mipmap.f64);
        addString(gifFaceInfo,f65,R.mipmap.f65);
        addString(gifFaceInfo,f66,R.mipmap.f66);
        addString(gifFaceInfo,f67,R.mipmap.f67);
        addString(gifFaceInfo,f68,R.mipmap.f68);
        addString(gifFaceInfo,f69,R.mipmap.f69);
        addString(gifFaceInfo,f70,R.mipmap.f70);
        addString(gifFaceInfo,f71,R.mipmap.f71);
        addString(gifFaceInfo,f72,R.mipmap.f72);
        addString(gifFaceInfo,f73,R.mipmap.f73);
        addString(gifFaceInfo,f74,R.mipmap.f74);
        addString(gifFaceInfo,f75,R.mipmap.f75);
        addString(gifFaceInfo,f76,R.mipmap.f76);
        addString(gifFaceInfo,f77,R.mipmap.f77);
        addString(gifFaceInfo,f78,R.mipmap.f78);
        addString(gifFaceInfo,f79,R.mipmap.f79);
        addString(gifFaceInfo,f80,R.mipmap.f80);
        addString(gifFaceInfo,f81,R.mipmap.f81);
        addString(gifFaceInfo,f82,R.mipmap.f82);
        addString(gifFaceInfo,f83,R.mipmap.f83);
        addString(gifFaceInfo,f84,R.mipmap.f84);
        addString(gifFaceInfo,f85,R.mipmap.f85);
        addString(gifFaceInfo,f86,R.mipmap.f86);
        addString(gifFaceInfo,f87,R.mipmap.f87);
        addString(gifFaceInfo,f88,R.mipmap.f88);
        addString(gifFaceInfo,f89,R.mipmap.f89);
        addString(gifFaceInfo,f90,R.mipmap.f90);
        addString(gifFaceInfo,f91,R.mipmap.f91);
        addString(gifFaceInfo,f92,R.mipmap.f92);
        addString(gifFaceInfo,f93,R.mipmap.f93);
        addString(gifFaceInfo,f94,R.mipmap.f94);
        addString(gifFaceInfo,f95,R.mipmap.f95);
        addString(gifFaceInfo,f96,R.mipmap.f96);
        addString(gifFaceInfo,f97,R.mipmap.f97);
        addString(gifFaceInfo,f98,R.mipmap.f98);
        addString(gifFaceInfo,f99,R.mipmap.f99);
        addString(gifFaceInfo,f100,R.mipmap.f100);
        addString(gifFaceInfo,f101,R.mipmap.f101);
        addString(gifFaceInfo,f102,R.mipmap.f102);
        addString(gifFaceInfo,f103,R.mipmap.f103);
        addString(gifFaceInfo,f104,R.mipmap.f104);
        // Last entry: from here on the map holds 105 keys, as long as the tags stay distinct.
        addString(gifFaceInfo,f105,R.mipmap.f105);
    }
}
