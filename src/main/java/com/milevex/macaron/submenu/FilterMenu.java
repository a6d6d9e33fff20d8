/*
 * Supplies the filter menu's entries as two static arrays, plus a factory that turns the shorter
 * array into menu items. getItems walks ITEMS from index 0 upward and wraps each entry in a
 * FilterMenuItem, so its result has the same length and order as ITEMS. getItems never reads
 * TEST_ITEMS. Both arrays are built once, when the class is initialised, and this needs every
 * named R.drawable resource to exist. getItems keeps no cache and reads ITEMS again on every call,
 * so a slot a caller has replaced shows up in the next result.
 */
package com.milevex.macaron.submenu;

import com.milevex.macaron.submenu.ImageMenuItem;
import com.milevex.macaron.R;

/**
 * Holds the two fixed menu lists of filter entries. Each entry is built from a leading number, a
 * drawable resource from the app's R class and a display label. Nothing here sorts, filters or
 * checks the entries, so each array is used in exactly the order it is written. The blank lines
 * between groups only aid reading and do not change the arrays. Because both fields are public
 * static final, the final keyword fixes which array each field points to but not the array slots,
 * so any caller can still replace an element in place.
 */
public class FilterMenu {
    /**
     * The full menu list of 123 entries. Position 0 is "Normal" with leading number 0, and the
     * rest follow in the written group order, not in numeric order. For example, 2076 "Sol" sits
     * before 125 "Beige", and 5 "Azure" sits in the middle of the colour-name group. Each leading
     * number appears only once in this array, so within ITEMS a number and a position name the
     * same entry. Each drawable name matches its label here, such as filter_cream for "Cream", so
     * adding an entry means adding a matching drawable resource as well, or R.drawable will not
     * compile. Reordering lines changes the shown order and the index of every later entry.
     * Inserting above an entry shifts that entry's index by one.
     */
    public static final ImageMenuItem[] ITEMS = {
        new ImageMenuItem(0, R.drawable.filter_normal, "Normal"),

        new ImageMenuItem(130, R.drawable.filter_cream, "Cream"),
        new ImageMenuItem(131, R.drawable.filter_vanilla, "Vanilla"),
        new ImageMenuItem(132, R.drawable.filter_milk, "Milk"),
        new ImageMenuItem(133, R.drawable.filter_butter, "Butter"),
        new ImageMenuItem(134, R.drawable.filter_pistachio, "Pistachio"),
        new ImageMenuItem(135, R.drawable.filter_nut_cream, "Nut Cream"),
        new ImageMenuItem(136, R.drawable.filter_cashew, "Cashew"),

        new ImageMenuItem(201, R.drawable.filter_venice, "Venice"),
        new ImageMenuItem(202, R.drawable.filter_istanbul, "Istanbul"),
        new ImageMenuItem(203, R.drawable.filter_lisbon, "Lisbon"),
        new ImageMenuItem(204, R.drawable.filter_vienna, "Vienna"),
        new ImageMenuItem(205, R.drawable.filter_budapest, "Budapest"),
        new ImageMenuItem(206, R.drawable.filter_granada, "Granada"),
        new ImageMenuItem(207, R.drawable.filter_busan, "Busan"),
        new ImageMenuItem(208, R.drawable.filter_paris, "Paris"), 
        new ImageMenuItem(209, R.drawable.filter_hanoi, "Hanoi"),
        new ImageMenuItem(210, R.drawable.filter_melbourne, "Melbourne"),
        new ImageMenuItem(211, R.drawable.filter_kyoto, "Kyoto"),
        new ImageMenuItem(212, R.drawable.filter_firenze, "Firenze"),
        new ImageMenuItem(213, R.drawable.filter_chicago, "Chicago"),
        new ImageMenuItem(220, R.drawable.filter_food, "Food"),

        new ImageMenuItem(2076, R.drawable.filter_sol, "Sol"),
        new ImageMenuItem(2072, R.drawable.filter_luna, "Luna"),
        new ImageMenuItem(2051, R.drawable.filter_stella, "Stella"),
        new ImageMenuItem(2040, R.drawable.filter_flos, "Flos"), 
        new ImageMenuItem(2033, R.drawable.filter_viento, "Viento"),
        new ImageMenuItem(2028, R.drawable.filter_terra, "Terra"),
        new ImageMenuItem(2023, R.drawable.filter_aileen, "Aileen"),
        new ImageMenuItem(2200, R.drawable.filter_caligo, "Caligo"),
        new ImageMenuItem(2005, R.drawable.filter_faily, "Faily"),
        new ImageMenuItem(2042, R.drawable.filter_phantasia, "Phantasia"),
        new ImageMenuItem(2057, R.drawable.filter_vir, "Vir"),
        new ImageMenuItem(2056, R.drawable.filter_mulier, "Mulier"),
        new ImageMenuItem(2044, R.drawable.filter_natura, "Natura"),
        
        new ImageMenuItem(125, R.drawable.filter_beige, "Beige"),
        new ImageMenuItem(56, R.drawable.filter_teal, "Teal"),
        new ImageMenuItem(97, R.drawable.filter_lavender, "Lavender"),
        new ImageMenuItem(126, R.drawable.filter_champagne, "Champagne"),
        new ImageMenuItem(103, R.drawable.filter_capri, "Capri"),
        new ImageMenuItem(129, R.drawable.filter_aquamarine, "Aquamarine"),
        new ImageMenuItem(5, R.drawable.filter_azure, "Azure"), 
        new ImageMenuItem(127, R.drawable.filter_viridian, "Viridian"),
        new ImageMenuItem(39, R.drawable.filter_caribbean, "Caribbean"),
        new ImageMenuItem(114, R.drawable.filter_peridot, "Peridot"),

        new ImageMenuItem(6, R.drawable.filter_sapphire, "Sapphire"),
        new ImageMenuItem(32, R.drawable.filter_emerald, "Emerald"),
        new ImageMenuItem(54, R.drawable.filter_diamond, "Diamond"),
        new ImageMenuItem(64, R.drawable.filter_topaz, "Topaz"),
        new ImageMenuItem(70, R.drawable.filter_ruby, "Ruby"),
        new ImageMenuItem(98, R.drawable.filter_amethyst, "Amethyst"),

        new ImageMenuItem(2201, R.drawable.filter_basiom, "Basiom"),
        new ImageMenuItem(2053, R.drawable.filter_libera, "Libera"),
        new ImageMenuItem(2034, R.drawable.filter_anima, "Anima"), 
        new ImageMenuItem(2068, R.drawable.filter_oratio, "Oratio"),
        new ImageMenuItem(2066, R.drawable.filter_verus, "Verus"),
        new ImageMenuItem(2022, R.drawable.filter_opinio, "Opinio"),
        new ImageMenuItem(2021, R.drawable.filter_amor, "Amor"),
        new ImageMenuItem(2019, R.drawable.filter_spes, "Spes"),
        new ImageMenuItem(2018, R.drawable.filter_odor, "Odor"),
        new ImageMenuItem(2015, R.drawable.filter_naomi, "Naomi"),
        new ImageMenuItem(2016, R.drawable.filter_pax, "Pax"),

        new ImageMenuItem( 16, R.drawable.filter_john, "John"),
        new ImageMenuItem( 23, R.drawable.filter_paul, "Paul"),
        new ImageMenuItem( 24, R.drawable.filter_george, "George"),
        new ImageMenuItem( 26, R.drawable.filter_ringo, "Ringo"),
        new ImageMenuItem( 19, R.drawable.filter_stuart, "Stuart"),
        new ImageMenuItem( 18, R.drawable.filter_pete, "Pete"),
        new ImageMenuItem( 29, R.drawable.filter_bw_red, "BW Red"),
        new ImageMenuItem( 27, R.drawable.filter_bw_blue, "BW Blue"),
        new ImageMenuItem( 28, R.drawable.filter_bw_green, "BW Green"),

        new ImageMenuItem(124, R.drawable.filter_lovely, "Lovely"),
        new ImageMenuItem(  9, R.drawable.filter_holy, "Holy"),
        new ImageMenuItem( 52, R.drawable.filter_rosy, "Rosy"),
        new ImageMenuItem( 62, R.drawable.filter_sweet, "Sweet"),
        new ImageMenuItem(105, R.drawable.filter_cheerful, "Cheerful"), 
        new ImageMenuItem( 33, R.drawable.filter_fresh, "Fresh"),
        new ImageMenuItem( 76, R.drawable.filter_erotic, "Erotic"),
        new ImageMenuItem(101, R.drawable.filter_romantic, "Romantic"),
        new ImageMenuItem( 51, R.drawable.filter_gloomy, "Gloomy"),

        new ImageMenuItem( 43, R.drawable.filter_ax, "AX"),
        new ImageMenuItem( 42, R.drawable.filter_bx, "BX"),
        new ImageMenuItem( 44, R.drawable.filter_cx, "CX"),
        new ImageMenuItem( 69, R.drawable.filter_dx, "DX"),
        new ImageMenuItem( 46, R.drawable.filter_gx, "GX"),
        new ImageMenuItem(102, R.drawable.filter_nx, "NX"),
        new ImageMenuItem( 81, R.drawable.filter_yx, "YX"),

        new ImageMenuItem( 59, R.drawable.filter_americano, "Americano"),
        new ImageMenuItem( 60, R.drawable.filter_cappuccino, "Cappuccino"),
        new ImageMenuItem( 68, R.drawable.filter_coffee, "Coffee"),
        new ImageMenuItem( 74, R.drawable.filter_mocha, "Mocha"),

        new ImageMenuItem( 84, R.drawable.filter_macchiato, "Macchiato"),
        new ImageMenuItem( 67, R.drawable.filter_latte, "Latte"),

        new ImageMenuItem( 12, R.drawable.filter_1905, "1905"),
        new ImageMenuItem( 13, R.drawable.filter_1917, "1917"),
        new ImageMenuItem( 15, R.drawable.filter_1923, "1923"),
        new ImageMenuItem( 14, R.drawable.filter_1936, "1936"),

        new ImageMenuItem(120, R.drawable.filter_ombre_x1, "Ombre X1"),
        new ImageMenuItem(121, R.drawable.filter_ombre_x2, "Ombre X2"),
        new ImageMenuItem(122, R.drawable.filter_ombre_x3, "Ombre X3"),
        new ImageMenuItem(123, R.drawable.filter_ombre_x4, "Ombre X4"),
        new ImageMenuItem(139, R.drawable.filter_ombre_x5, "Ombre X5"),
        new ImageMenuItem(116, R.drawable.filter_ombre_y1, "Ombre Y1"),
        new ImageMenuItem(117, R.drawable.filter_ombre_y2, "Ombre Y2"),
        new ImageMenuItem(118, R.drawable.filter_ombre_y3, "Ombre Y3"),
        new ImageMenuItem(119, R.drawable.filter_ombre_y4, "Ombre Y4"),
        new ImageMenuItem(138, R.drawable.filter_ombre_y5, "Ombre Y5"),

        new ImageMenuItem( 34, R.drawable.filter_avocado, "Avocado"),
        new ImageMenuItem( 57, R.drawable.filter_blueberry, "Blueberry"),
        new ImageMenuItem(115, R.drawable.filter_banana, "Banana"),
        new ImageMenuItem( 47, R.drawable.filter_olive, "Olive"),
        new ImageMenuItem( 75, R.drawable.filter_raspberry, "Raspberry"),
        new ImageMenuItem( 99, R.drawable.filter_eggplant, "Eggplant"),
        new ImageMenuItem(128, R.drawable.filter_lime, "Lime"),

        new ImageMenuItem( 86, R.drawable.filter_rainbow_r, "Rainbow R"),
        new ImageMenuItem( 87, R.drawable.filter_rainbow_o, "Rainbow O"),
        new ImageMenuItem( 88, R.drawable.filter_rainbow_y, "Rainbow Y"),
        new ImageMenuItem( 89, R.drawable.filter_rainbow_g, "Rainbow G"),
        new ImageMenuItem( 90, R.drawable.filter_rainbow_b, "Rainbow B"),
        new ImageMenuItem( 91, R.drawable.filter_rainbow_n, "Rainbow N"),
        new ImageMenuItem( 92, R.drawable.filter_rainbow_v, "Rainbow V"),

        new ImageMenuItem(93, R.drawable.filter_dyestuff, "Dyestuff"),
        new ImageMenuItem(95, R.drawable.filter_pencil, "Pencil"),
    };

    /**
     * A longer list of 219 entries. Its first 123 entries match ITEMS exactly, with the same
     * numbers, drawables and labels in the same order. From index 123 it adds 96 more entries, and
     * each of them uses filter_normal, so they all share the Normal icon. Unlike in ITEMS, leading
     * numbers repeat here: 220 is "Food" at index 21 and again at index 141, and 2076 is "Sol" at
     * index 22 but "Vintage film" at index 218. So a number alone does not pick one entry;
     * position does. The added numbers are not sorted: 11001 comes before 1006, and 2200 and 2201
     * sit between 2069 and 2070.
     */
    public static final ImageMenuItem[] TEST_ITEMS = {
        new ImageMenuItem(0, R.drawable.filter_normal, "Normal"),

        new ImageMenuItem(130, R.drawable.filter_cream, "Cream"),
        new ImageMenuItem(131, R.drawable.filter_vanilla, "Vanilla"),
        new ImageMenuItem(132, R.drawable.filter_milk, "Milk"),
        new ImageMenuItem(133, R.drawable.filter_butter, "Butter"),
        new ImageMenuItem(134, R.drawable.filter_pistachio, "Pistachio"),
        new ImageMenuItem(135, R.drawable.filter_nut_cream, "Nut Cream"),
        new ImageMenuItem(136, R.drawable.filter_cashew, "Cashew"),

        new ImageMenuItem(201, R.drawable.filter_venice, "Venice"),
        new ImageMenuItem(202, R.drawable.filter_istanbul, "Istanbul"),
        new ImageMenuItem(203, R.drawable.filter_lisbon, "Lisbon"),
        new ImageMenuItem(204, R.drawable.filter_vienna, "Vienna"),
        new ImageMenuItem(205, R.drawable.filter_budapest, "Budapest"),
        new ImageMenuItem(206, R.drawable.filter_granada, "Granada"),
        new ImageMenuItem(207, R.drawable.filter_busan, "Busan"),
        new ImageMenuItem(208, R.drawable.filter_paris, "Paris"), 
        new ImageMenuItem(209, R.drawable.filter_hanoi, "Hanoi"),
        new ImageMenuItem(210, R.drawable.filter_melbourne, "Melbourne"),
        new ImageMenuItem(211, R.drawable.filter_kyoto, "Kyoto"),
        new ImageMenuItem(212, R.drawable.filter_firenze, "Firenze"),
        new ImageMenuItem(213, R.drawable.filter_chicago, "Chicago"),
        new ImageMenuItem(220, R.drawable.filter_food, "Food"),

        new ImageMenuItem(2076, R.drawable.filter_sol, "Sol"),
        new ImageMenuItem(2072, R.drawable.filter_luna, "Luna"),
        new ImageMenuItem(2051, R.drawable.filter_stella, "Stella"),
        new ImageMenuItem(2040, R.drawable.filter_flos, "Flos"), 
        new ImageMenuItem(2033, R.drawable.filter_viento, "Viento"),
        new ImageMenuItem(2028, R.drawable.filter_terra, "Terra"),
        new ImageMenuItem(2023, R.drawable.filter_aileen, "Aileen"),
        new ImageMenuItem(2200, R.drawable.filter_caligo, "Caligo"),
        new ImageMenuItem(2005, R.drawable.filter_faily, "Faily"),
        new ImageMenuItem(2042, R.drawable.filter_phantasia, "Phantasia"),
        new ImageMenuItem(2057, R.drawable.filter_vir, "Vir"),
        new ImageMenuItem(2056, R.drawable.filter_mulier, "Mulier"),
        new ImageMenuItem(2044, R.drawable.filter_natura, "Natura"),
        
        new ImageMenuItem(125, R.drawable.filter_beige, "Beige"),
        new ImageMenuItem(56, R.drawable.filter_teal, "Teal"),
        new ImageMenuItem(97, R.drawable.filter_lavender, "Lavender"),
        new ImageMenuItem(126, R.drawable.filter_champagne, "Champagne"),
        new ImageMenuItem(103, R.drawable.filter_capri, "Capri"),
        new ImageMenuItem(129, R.drawable.filter_aquamarine, "Aquamarine"),
        new ImageMenuItem(5, R.drawable.filter_azure, "Azure"), 
        new ImageMenuItem(127, R.drawable.filter_viridian, "Viridian"),
        new ImageMenuItem(39, R.drawable.filter_caribbean, "Caribbean"),
        new ImageMenuItem(114, R.drawable.filter_peridot, "Peridot"),

        new ImageMenuItem(6, R.drawable.filter_sapphire, "Sapphire"),
        new ImageMenuItem(32, R.drawable.filter_emerald, "Emerald"),
        new ImageMenuItem(54, R.drawable.filter_diamond, "Diamond"),
        new ImageMenuItem(64, R.drawable.filter_topaz, "Topaz"),
        new ImageMenuItem(70, R.drawable.filter_ruby, "Ruby"),
        new ImageMenuItem(98, R.drawable.filter_amethyst, "Amethyst"),

        new ImageMenuItem(2201, R.drawable.filter_basiom, "Basiom"),
        new ImageMenuItem(2053, R.drawable.filter_libera, "Libera"),
        new ImageMenuItem(2034, R.drawable.filter_anima, "Anima"), 
        new ImageMenuItem(2068, R.drawable.filter_oratio, "Oratio"),
        new ImageMenuItem(2066, R.drawable.filter_verus, "Verus"),
        new ImageMenuItem(2022, R.drawable.filter_opinio, "Opinio"),
        new ImageMenuItem(2021, R.drawable.filter_amor, "Amor"),
        new ImageMenuItem(2019, R.drawable.filter_spes, "Spes"),
        new ImageMenuItem(2018, R.drawable.filter_odor, "Odor"),
        new ImageMenuItem(2015, R.drawable.filter_naomi, "Naomi"),
        new ImageMenuItem(2016, R.drawable.filter_pax, "Pax"),

        new ImageMenuItem( 16, R.drawable.filter_john, "John"),
        new ImageMenuItem( 23, R.drawable.filter_paul, "Paul"),
        new ImageMenuItem( 24, R.drawable.filter_george, "George"),
        new ImageMenuItem( 26, R.drawable.filter_ringo, "Ringo"),
        new ImageMenuItem( 19, R.drawable.filter_stuart, "Stuart"),
        new ImageMenuItem( 18, R.drawable.filter_pete, "Pete"),
        new ImageMenuItem( 29, R.drawable.filter_bw_red, "BW Red"),
        new ImageMenuItem( 27, R.drawable.filter_bw_blue, "BW Blue"),
        new ImageMenuItem( 28, R.drawable.filter_bw_green, "BW Green"),

        new ImageMenuItem(124, R.drawable.filter_lovely, "Lovely"),
        new ImageMenuItem(  9, R.drawable.filter_holy, "Holy"),
        new ImageMenuItem( 52, R.drawable.filter_rosy, "Rosy"),
        new ImageMenuItem( 62, R.drawable.filter_sweet, "Sweet"),
        new ImageMenuItem(105, R.drawable.filter_cheerful, "Cheerful"), 
        new ImageMenuItem( 33, R.drawable.filter_fresh, "Fresh"),
        new ImageMenuItem( 76, R.drawable.filter_erotic, "Erotic"),
        new ImageMenuItem(101, R.drawable.filter_romantic, "Romantic"),
        new ImageMenuItem( 51, R.drawable.filter_gloomy, "Gloomy"),

        new ImageMenuItem( 43, R.drawable.filter_ax, "AX"),
        new ImageMenuItem( 42, R.drawable.filter_bx, "BX"),
        new ImageMenuItem( 44, R.drawable.filter_cx, "CX"),
        new ImageMenuItem( 69, R.drawable.filter_dx, "DX"),
        new ImageMenuItem( 46, R.drawable.filter_gx, "GX"),
        new ImageMenuItem(102, R.drawable.filter_nx, "NX"),
        new ImageMenuItem( 81, R.drawable.filter_yx, "YX"),

        new ImageMenuItem( 59, R.drawable.filter_americano, "Americano"),
        new ImageMenuItem( 60, R.drawable.filter_cappuccino, "Cappuccino"),
        new ImageMenuItem( 68, R.drawable.filter_coffee, "Coffee"),
        new ImageMenuItem( 74, R.drawable.filter_mocha, "Mocha"),

        new ImageMenuItem( 84, R.drawable.filter_macchiato, "Macchiato"),
        new ImageMenuItem( 67, R.drawable.filter_latte, "Latte"),

        new ImageMenuItem( 12, R.drawable.filter_1905, "1905"),
        new ImageMenuItem( 13, R.drawable.filter_1917, "1917"),
        new ImageMenuItem( 15, R.drawable.filter_1923, "1923"),
        new ImageMenuItem( 14, R.drawable.filter_1936, "1936"),

        new ImageMenuItem(120, R.drawable.filter_ombre_x1, "Ombre X1"),
        new ImageMenuItem(121, R.drawable.filter_ombre_x2, "Ombre X2"),
        new ImageMenuItem(122, R.drawable.filter_ombre_x3, "Ombre X3"),
        new ImageMenuItem(123, R.drawable.filter_ombre_x4, "Ombre X4"),
        new ImageMenuItem(139, R.drawable.filter_ombre_x5, "Ombre X5"),
        new ImageMenuItem(116, R.drawable.filter_ombre_y1, "Ombre Y1"),
        new ImageMenuItem(117, R.drawable.filter_ombre_y2, "Ombre Y2"),
        new ImageMenuItem(118, R.drawable.filter_ombre_y3, "Ombre Y3"),
        new ImageMenuItem(119, R.drawable.filter_ombre_y4, "Ombre Y4"),
        new ImageMenuItem(138, R.drawable.filter_ombre_y5, "Ombre Y5"),

        new ImageMenuItem( 34, R.drawable.filter_avocado, "Avocado"),
        new ImageMenuItem( 57, R.drawable.filter_blueberry, "Blueberry"),
        new ImageMenuItem(115, R.drawable.filter_banana, "Banana"),
        new ImageMenuItem( 47, R.drawable.filter_olive, "Olive"),
        new ImageMenuItem( 75, R.drawable.filter_raspberry, "Raspberry"),
        new ImageMenuItem( 99, R.drawable.filter_eggplant, "Eggplant"),
        new ImageMenuItem(128, R.drawable.filter_lime, "Lime"),

        new ImageMenuItem( 86, R.drawable.filter_rainbow_r, "Rainbow R"),
        new ImageMenuItem( 87, R.drawable.filter_rainbow_o, "Rainbow O"),
        new ImageMenuItem( 88, R.drawable.filter_rainbow_y, "Rainbow Y"),
        new ImageMenuItem( 89, R.drawable.filter_rainbow_g, "Rainbow G"),
        new ImageMenuItem( 90, R.drawable.filter_rainbow_b, "Rainbow B"),
        new ImageMenuItem( 91, R.drawable.filter_rainbow_n, "Rainbow N"),
        new ImageMenuItem( 92, R.drawable.filter_rainbow_v, "Rainbow V"),

        new ImageMenuItem(93, R.drawable.filter_dyestuff, "Dyestuff"),
        new ImageMenuItem(95, R.drawable.filter_pencil, "Pencil"),

        new ImageMenuItem(11001, R.drawable.filter_normal, "Color Gray Scale"),
        new ImageMenuItem(11002, R.drawable.filter_normal, "[H]Blending Softlight"),
        new ImageMenuItem(11003, R.drawable.filter_normal, "[H]Blending Linear"),
        new ImageMenuItem(11004, R.drawable.filter_normal, "[H]Blending Overlay"),
        new ImageMenuItem(11005, R.drawable.filter_normal, "[H]Blending Screen"),

        new ImageMenuItem(1006, R.drawable.filter_normal, "Amatorka"),
        new ImageMenuItem(1007, R.drawable.filter_normal, "MissEtikate"),
        new ImageMenuItem(1008, R.drawable.filter_normal, "SoftElegance"),

        new ImageMenuItem(1010, R.drawable.filter_normal, "Lomo-Fi"),
        new ImageMenuItem(1011, R.drawable.filter_normal, "Amaro"),
        new ImageMenuItem(1012, R.drawable.filter_normal, "Rise"),
        new ImageMenuItem(1013, R.drawable.filter_normal, "Hudson"),
        new ImageMenuItem(1014, R.drawable.filter_normal, "XproII"),
        new ImageMenuItem(1015, R.drawable.filter_normal, "Sierra"),
        new ImageMenuItem(1016, R.drawable.filter_normal, "Walden"),
        new ImageMenuItem(1017, R.drawable.filter_normal, "Nashville"),
        new ImageMenuItem(1018, R.drawable.filter_normal, "Balencia"),


        new ImageMenuItem(10000, R.drawable.filter_normal, "Test filter"),

        new ImageMenuItem(220, R.drawable.filter_normal, "Food"),
        new ImageMenuItem(2001, R.drawable.filter_normal, "Old Photo"),
        new ImageMenuItem(2002, R.drawable.filter_normal, "Oracle"),
        new ImageMenuItem(2003, R.drawable.filter_normal, "Seer"),
        new ImageMenuItem(2004, R.drawable.filter_normal, "Dazzle 1"),
        new ImageMenuItem(2005, R.drawable.filter_normal, "Dazzle 2"),
        new ImageMenuItem(2006, R.drawable.filter_normal, "Dazzle 3"),
        new ImageMenuItem(2007, R.drawable.filter_normal, "Dazzle 4"),
        new ImageMenuItem(2008, R.drawable.filter_normal, "Dazzle 5"),
        new ImageMenuItem(2009, R.drawable.filter_normal, "Dazzle 6"),
        new ImageMenuItem(2010, R.drawable.filter_normal, "Kalif 1"),
        new ImageMenuItem(2011, R.drawable.filter_normal, "Kalif 2"),
        new ImageMenuItem(2012, R.drawable.filter_normal, "Kalif 3"),
        new ImageMenuItem(2013, R.drawable.filter_normal, "Kalif 4"),
        new ImageMenuItem(2014, R.drawable.filter_normal, "Cross 1"),
        new ImageMenuItem(2015, R.drawable.filter_normal, "Cross 2"),
        new ImageMenuItem(2016, R.drawable.filter_normal, "Cross 3"),
        new ImageMenuItem(2017, R.drawable.filter_normal, "Cross 4"),
        new ImageMenuItem(2018, R.drawable.filter_normal, "Cross 5"),
        new ImageMenuItem(2019, R.drawable.filter_normal, "Cross 6"),
        new ImageMenuItem(2020, R.drawable.filter_normal, "Cross 7"),
        new ImageMenuItem(2021, R.drawable.filter_normal, "Cross 8"),
        new ImageMenuItem(2022, R.drawable.filter_normal, "Cross 9"),
        new ImageMenuItem(2023, R.drawable.filter_normal, "Yummy 1"),
        new ImageMenuItem(2024, R.drawable.filter_normal, "Yummy 2"),
        new ImageMenuItem(2025, R.drawable.filter_normal, "Yummy 3"),
        new ImageMenuItem(2026, R.drawable.filter_normal, "Yummy 4"),
        new ImageMenuItem(2027, R.drawable.filter_normal, "Liinh"),
        new ImageMenuItem(2028, R.drawable.filter_normal, "Vintage 1"),
        new ImageMenuItem(2029, R.drawable.filter_normal, "Vintage 2"),
        new ImageMenuItem(2030, R.drawable.filter_normal, "Vintage 3"),
        new ImageMenuItem(2031, R.drawable.filter_normal, "Vintage 4"),
        new ImageMenuItem(2032, R.drawable.filter_normal, "Vintage 5"),
        new ImageMenuItem(2033, R.drawable.filter_normal, "RetroVintage 1"),
        new ImageMenuItem(2034, R.drawable.filter_normal, "RetroVintage 2"),
        new ImageMenuItem(2035, R.drawable.filter_normal, "RetroVintage 3"),
        new ImageMenuItem(2036, R.drawable.filter_normal, "RetroVintage 4"),
        new ImageMenuItem(2037, R.drawable.filter_normal, "RetroVintage 5"),
        new ImageMenuItem(2038, R.drawable.filter_normal, "RetroVintage 6"),
        new ImageMenuItem(2039, R.drawable.filter_normal, "RetroVintage 7"),
        new ImageMenuItem(2040, R.drawable.filter_normal, "RetroVintage 8"),
        new ImageMenuItem(2041, R.drawable.filter_normal, "RetroVintage 9"),
        new ImageMenuItem(2042, R.drawable.filter_normal, "Wedding 2"),
        new ImageMenuItem(2043, R.drawable.filter_normal, "Twist 3"),
        new ImageMenuItem(2044, R.drawable.filter_normal, "Darviana 2"),
        new ImageMenuItem(2045, R.drawable.filter_normal, "Darviana 3"),
        new ImageMenuItem(2046, R.drawable.filter_normal, "Darviana 4"),
        new ImageMenuItem(2047, R.drawable.filter_normal, "Darviana 5"),
        new ImageMenuItem(2048, R.drawable.filter_normal, "Darviana 7"),
        new ImageMenuItem(2049, R.drawable.filter_normal, "Darviana 9"),
        new ImageMenuItem(2050, R.drawable.filter_normal, "Darviana 10"),
        new ImageMenuItem(2051, R.drawable.filter_normal, "Darviana 11"),
        new ImageMenuItem(2052, R.drawable.filter_normal, "Darviana 12"),
        new ImageMenuItem(2053, R.drawable.filter_normal, "Saturn 1"),
        new ImageMenuItem(2054, R.drawable.filter_normal, "Saturn 2"),
        new ImageMenuItem(2055, R.drawable.filter_normal, "Saturn 3"),
        new ImageMenuItem(2056, R.drawable.filter_normal, "Saturn 4"),
        new ImageMenuItem(2057, R.drawable.filter_normal, "Saturn 5"),
        new ImageMenuItem(2058, R.drawable.filter_normal, "Split Tonig"),
        new ImageMenuItem(2059, R.drawable.filter_normal, "Ember 1"),
        new ImageMenuItem(2060, R.drawable.filter_normal, "Ember 2"),
        new ImageMenuItem(2061, R.drawable.filter_normal, "Ember 3"),
        new ImageMenuItem(2062, R.drawable.filter_normal, "Ember 5"),
        new ImageMenuItem(2063, R.drawable.filter_normal, "Ember 6"),
        new ImageMenuItem(2065, R.drawable.filter_normal, "Variety 1"),
        new ImageMenuItem(2066, R.drawable.filter_normal, "Variety 2"),
        new ImageMenuItem(2067, R.drawable.filter_normal, "Variety 3"),
        new ImageMenuItem(2068, R.drawable.filter_normal, "Variety 4"),
        new ImageMenuItem(2069, R.drawable.filter_normal, "Variety 5"),
        new ImageMenuItem(2200, R.drawable.filter_normal, "JJ 16"),
        new ImageMenuItem(2201, R.drawable.filter_normal, "JJ 17"),
        new ImageMenuItem(2070, R.drawable.filter_normal, "Colorful"),
        new ImageMenuItem(2071, R.drawable.filter_normal, "Hard light"),
        new ImageMenuItem(2072, R.drawable.filter_normal, "Dream light"),
        new ImageMenuItem(2073, R.drawable.filter_normal, "Soft"),
        new ImageMenuItem(2074, R.drawable.filter_normal, "Alledges"),
        new ImageMenuItem(2075, R.drawable.filter_normal, "High key"),
        new ImageMenuItem(2076, R.drawable.filter_normal, "Vintage film"),
    };

    /**
     * The menu's entries: a FilterMenuItem for each entry of ITEMS, in the same order.
     */
    public static ImageMenuItem[] getItems() {
        // Allocates a new array on every call, sized from ITEMS.length at that moment, which is
        // 123 for the entries as written. Writing into the returned array therefore leaves ITEMS
        // untouched, and two calls never share one array. Its slots start as null and are all
        // filled by the loop before the method returns.
        ImageMenuItem[] items = new ImageMenuItem[ITEMS.length];
        // The loop bound is the same ITEMS.length used for the allocation, so each index from 0 to
        // 122 is written exactly once and none falls out of range. Position is preserved one to
        // one: for example, result index 22 wraps "Sol" with number 2076, just as ITEMS index 22
        // holds it. Nothing here reorders, skips or removes duplicates.
        for (int i = 0; i < ITEMS.length; i++) {
            // Stores a new FilterMenuItem built from the current ITEMS slot. The slot is read at
            // call time, so a replacement element written into ITEMS earlier is what gets wrapped.
            // If a slot has been set to null, reading its fields in the constructor throws
            // NullPointerException, and getItems returns nothing. The array's element type is
            // ImageMenuItem, and FilterMenuItem is a subclass, so the store is allowed. At runtime
            // every returned element is a FilterMenuItem, which an instanceof check can tell apart
            // from the raw ITEMS entries.
            items[i] = new FilterMenuItem(ITEMS[i]);
        }
        // Returns the array with every slot filled. With 123 entries, each call creates 124 new
        // objects: the array itself plus one FilterMenuItem per entry. Callers that need a stable
        // set of item objects across calls must keep the array they got, because a second call
        // gives equal values in distinct objects.
        return items;
    }

    /**
     * An entry of the filter menu.
     */
    public static class FilterMenuItem extends ImageMenuItem {
        /**
         * A subclass that adds no fields or behaviour; only its runtime type sets it apart from a
         * plain ImageMenuItem. The constructor copies the id, drawable and label of an existing
         * entry by reading mId, mResId and mName directly. Those fields must therefore stay
         * visible to this package, or this class will not compile. The item passed in must not be
         * null.
         */
        public FilterMenuItem(ImageMenuItem item) {
            // Passes the three values in the same order the array entries use: number, drawable,
            // label. For example, wrapping ITEMS[0] passes 0, R.drawable.filter_normal and
            // "Normal". The superclass constructor receives these values, not the source item, so
            // the new object holds no reference to it. Replacing ITEMS[i] later does not change an
            // item that getItems has already returned.
            super(item.mId, item.mResId, item.mName);
        }
    }
}
