/*
 * Supports function-argument hints while a formula is edited. splitForDisplay has
 * splitFunctionArgs tokenize the formula and walk the token list; the recursive findClosingParen
 * finds the function call that encloses a character position. splitFunctionArgs then splits that
 * call into name, parentheses and argument texts and records their offsets. The argument under the
 * position and the argument count go to buildParamNames, which maps the name to an ID through
 * getFunctionId and the parallel functionIds table, and turns the getParamInfo entry for that ID
 * into display names. The other static helpers handle number text, quoted text, leap years,
 * workbook references and argument reference flags, and no mutable state is shared.
 */
package emo.ss.formula2;

import emo.book.model.BaseTableView;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.NumberFormatter2;
import emo.resource.object.LocalizationConstsObj;
import emo.resource.object.insert.FunctionDialogConstantsObj;
import emo.ss.formula.FunctionTable;
import emo.style.IntArrayList;

import java.util.LinkedList;

/**
 * 把函数字符串分割成函数的参数
 */
public final class FunctionSyntax {

    // 与LocalizationConstsObj.FUNCTION_NAME_ARRAY中的函数名按下标对应的函数ID
    private static final int[] functionIds = LocalizationConstsObj.FUNCTION_ID_ARRAY;

    /**
     * 从新改变参数的引用类型
     */
    public static byte adjustFlag(short format, short fArgCount, char funcID, int argAt, byte tableAt) {
        // The flag character for argument argAt is read from FunctionTable using fArgCount. The
        // branches below look only at that character, format and funcID, and otherwise return
        // tableAt as passed in.
        char fArgFlag = FunctionTable.getCharAt(fArgCount, argAt);
        // Flags 'A' and 'r' force 3 whatever the format or function.
        if (fArgFlag != 'A' && fArgFlag != 'r') {
            if (fArgFlag == 'R') {
                // For an 'R' argument, funcID 'A' is tested before the format, so it yields 3 even
                // when format is 2, 4 or 6.
                if (funcID == 'A') {
                    tableAt = 3;
                } else if (format == 2 || format == 6 || format == 4) {
                    tableAt = 2;
                } else {
                    // Outside formats 2, 4 and 6, an existing nonzero tableAt is kept and only 0
                    // is raised to 1.
                    tableAt = tableAt == 0 ? 1 : tableAt;
                }
            } else if (format == 6 && (funcID == 'V' || funcID == 'A')) {
                tableAt = 2;
            }
        } else {
            tableAt = 3;
        }

        return tableAt;
    }

    /**
     * Limits number text to 15 significant digits by turning every later nonzero mantissa digit
     * into '0'. Length, separators, signs and any exponent stay in place, and the result is
     * upper-cased. For "1234567890123456789" the 15th significant digit sits at index 14, so
     * indexes 15 to 18 become '0' and "1234567890123450000" is returned.
     */
    static String truncateDigits(String cmdstr) {
        String str = cmdstr.toUpperCase();
        int len = str.length();
        int maxLen = 15;
        // Text of 15 characters or fewer cannot hold more than 15 digits, so it is returned after
        // upper-casing.
        if (len <= maxLen) {
            return str;
        }
        int ii = (str.indexOf('E'));

        // An exponent marker at index 15 or earlier means the mantissa is short enough, and the
        // text is kept. Otherwise only the part before 'E' is scanned and rewritten, so exponent
        // digits are never zeroed.
        if (ii > -1) {
            if (ii <= maxLen) {
                return str;
            }
            len = ii;
        }

        // 只保留15位有效数字，其余的数字置为0
        int bcount = -1;
        // bcount stays -1 through leading zeros and non-digit characters and becomes 1 at the
        // first nonzero digit. From then on it counts every digit, zeros included. On the 15th
        // digit the index is moved past it and the scan stops.
        for (ii = 0; ii < len; ++ii) {
            char ch = str.charAt(ii);
            if ((bcount < 15) && (CellFormatUtil.isDigit(ch))) {
                if (bcount > 0) {
                    ++bcount;
                    if (bcount == 15) {
                        ++ii;
                        break;
                    }
                } else if ((bcount == -1) && (ch != '0')) {
                    bcount = 1;
                }
            }
        }
        // Reaching the end means fewer than 15 significant digits were seen, so nothing is zeroed.
        if (ii == len) {
            return str;
        }
        char[] cstr = str.toCharArray();
        // Only ASCII '1' to '9' are rewritten, from the first index after the 15th significant
        // digit up to the mantissa end. '0' and non-digits are left alone, so the string length
        // does not change.
        for (int jj = ii; jj < len; ++jj) {
            char ch = cstr[jj];
            if ((ch > '0') && (ch <= '9')) {
                cstr[jj] = 48;
            }
        }

        String temp0 = null;
        if (cstr != null) {
            temp0 = String.valueOf(cstr);
        }
        if (temp0 != null) {
            return temp0;
        }

        return str;
    }

    /**
     * Strips one level of quotes when the text starts with quote or its full-width form: the first
     * and last characters are dropped, and each doubled quote inside collapses to one. For quote
     * '"', the input "a""b" yields a"b: the inner pair is found at index 1, a and one quote are
     * appended, and the scan resumes two characters later at b. Empty text and text not starting
     * with a quote come back unchanged.
     */
    static String unquote(String s, char quote) {
        int length = s.length();
        if (length == 0) {
            return s;
        }
        // Both the ASCII quote and the full-width form from CellFormatUtil.toFullWidth are
        // accepted, at the start and inside the text.
        char quote2 = CellFormatUtil.toFullWidth(quote);

        if ((s.charAt(0) != quote) && (s.charAt(0) != quote2)) {
            return s;
        }

        StringBuilder sb = new StringBuilder();
        // The last character is dropped as the closing quote without being checked, and length now
        // counts only the inner text.
        String temp = s.substring(1, length - 1);
        length -= 2;
        int n1, n2;
        // Each pass copies up to and including one quote of an inner pair. start then jumps two
        // past that quote, so the second quote of the pair is skipped.
        for (int start = 0; start < length; start = n1 + 2) {
            n1 = temp.indexOf(quote, start);
            n2 = temp.indexOf(quote2, start);
            // Whichever form occurs first is used. The full-width position is taken when the plain
            // quote is absent or comes later.
            if (((n1 >= n2) || (n1 == -1)) && (n2 != -1)) {
                n1 = n2;
            }
            // With no more quotes, the rest of the inner text is copied and the loop ends.
            if (n1 == -1) {
                sb.append(temp.substring(start, length));
                break;
            }

            // For the single quote, the method returns null unless both the plain and the
            // full-width searches from the next character land exactly on that character.
            if (quote == '\'') { // 内部的引号需要成对出现
                int next = n1 + 1;
                n2 = temp.indexOf(quote, next);
                int n3 = temp.indexOf(quote2, next);
                if (n2 != next || n3 != next) {
                    return null;
                }
            }

            sb.append(temp.substring(start, n1 + 1));
        }
        return sb.toString();
    }

    /**
     * Leap-year test on the Gregorian rule, except that 1900 is answered true even though it is
     * divisible by 100 and not by 400.
     */
    public static boolean isLeapYear(long year) {
        if (year == 1900L) {
            return true;
        }
        // A year is leap when it is divisible by 4 and not a century, or is a century divisible by
        // 400. So 2024 and 2000 are leap and 2100 is not.
        return !((year % 4 != 0) || ((year % 100 == 0) && (year % 400 != 0)));
    }

    /**
     * 返回参数的信息
     */
    static int[] getParamInfo(int functionId) {
        // Entries have the form {minimum argument count, maximum argument count, PARAMETER_STRING
        // index...}, as buildParamNames reads them. An entry may hold fewer name indexes than its
        // maximum, and the last index then stands for every further argument. A null result means
        // the ID has no entry.
        int[] functionInfos = null;
        // IDs are split into bands: below 380, 380-419, 420-499, 500-599, 600-629, 630-659,
        // 660-709, 710-739, 740-789, 790-799, and 800 and up. In most bands, a case that breaks
        // out of its switch takes a shared entry placed after the switch, while an unlisted ID
        // returns null.
        if (functionId >= 380) {
            if (functionId < 420) {
                switch (functionId) {
                    case 380:
                        return new int[] { 3, 3, 41, 16, 42 };
                    case 381:
                        return new int[] { 3, 3, 43, 44, 45 };
                    case 382:
                        return new int[] { 1, 1, 46 };
                    case 383:
                    case 387:
                    case 388:
                    case 389:
                    case 392:
                    case 399:
                    case 403:
                        return new int[] { 1, 1, 47 };
                    case 384:
                        return new int[] { 2, 3, 43, 44, 48 };
                    case 385:
                    case 386:
                        return new int[] { 2, 2, 43, 49 };
                    case 390:
                        return new int[] { 3, 3, 43, 44, 50 };
                    case 391:
                    case 395:
                    case 401:
                        // IDs 391, 395 and 401 reach the shared {0, 0} entry below, which allows
                        // no arguments.
                        break;
                    case 393:
                        return new int[] { 3, 3, 51, 52, 53 };
                    case 394:
                        return new int[] { 1, 1, 54 };
                    case 396:
                        return new int[] { 1, 2, 47, 55 };
                    case 397:
                        return new int[] { 1, 2, 47, 178 };
                    case 398:
                        return new int[] { 2, 3, 43, 177, 50 };
                    case 400:
                        return new int[] { 3, 3, 43, 44, 4 };
                    case 402:
                        return new int[] { 2, 2, 44, 43 };
                    default:
                        return null;
                }
                return new int[] { 0, 0 };
            }
            if (functionId < 500) {
                switch (functionId) {
                    case 420:
                    case 421:
                    case 422:
                    case 423:
                    case 424:
                    case 425:
                    case 427:
                    case 431:
                    case 434:
                    case 436:
                    case 437:
                    case 440:
                    case 442:
                    case 444:
                    case 451:
                    case 464:
                    case 466:
                    case 467:
                    case 468:
                    case 478:
                    case 482:
                    case 483:
                    case 487:
                    case 488:
                    case 489:
                    case 490:
                    case 492:
                    case 493:
                        return new int[] { 1, 1, 57 };
                    case 426:
                        return new int[] { 2, 2, 58, 59 };
                    case 428:
                        return new int[] { 2, 2, 57, 60 };
                    case 429:
                    case 486:
                        return new int[] { 2, 2, 172, 61 };
                    case 430:
                    case 433:
                    case 465:
                    case 477:
                        return new int[] { 1, 1, 243 };
                    case 432:
                        return new int[] { 2, 2, 62, 63 };
                    case 435:
                        return new int[] { 1, 1, 69 };
                    case 438:
                    case 449:
                        return new int[] { 2, 2, 57, 68 };
                    case 439:
                    case 441:
                    case 450:
                    case 454:
                    case 470:
                    case 473:
                        // {1, 255, 57} means one required argument and up to 255 in all, every one
                        // named from index 57. buildParamNames numbers the repeats.
                        return new int[] { 1, 255, 57 };
                    case 443:
                        return new int[] { 1, 2, 57, 65 };
                    case 445:
                    case 446:
                        return new int[] { 1, 1, 66 };
                    case 447:
                        // Two arguments share one name index, so buildParamNames shows that name
                        // twice, with suffixes 1 and 2.
                        return new int[] { 2, 2, 66 };
                    case 448:
                    case 455:
                        return new int[] { 2, 2, 167, 70 };
                    case 452:
                    case 457:
                        // 452 and 457 share the {0, 0} entry after this switch.
                        break;
                    case 453:
                        return new int[] { 2, 2, 246, 244 };
                    case 456:
                        return new int[] { 1, 1, 256 };
                    case 458:
                        return new int[] { 2, 2, 71, 72 };
                    case 459:
                        return new int[] { 1, 2, 57, 73 };
                    case 460:
                    case 461:
                    case 462:
                        return new int[] { 2, 2, 57, 74 };
                    case 463:
                        return new int[] { 4, 4, 75, 76, 77, 78 };
                    case 469:
                        return new int[] { 2, 255, 79, 80 };
                    case 471:
                        return new int[] { 2, 3, 62, 63, 81 };
                    case 472:
                        return new int[] { 1, 255, 66 };
                    case 474:
                    case 475:
                    case 476:
                        return new int[] { 2, 2, 82, 83 };
                    case 479:
                        return new int[] { 1, 2, 57, 74 };
                    case 480:
                        return new int[] { 2, 255, 62, 63 };
                    case 481:
                        return new int[] { 3, 255, 81, 62, 63 };
                    case 484:
                        return new int[] { 1, 1, 139 };
                    case 485:
                        return new int[] { 2, 3, 57, 68 };
                    case 491:
                        return new int[] { 2, 2, 139, 68 };
                    default:
                        return null;
                }
                return new int[] { 0, 0 };
            }
            if (functionId < 600) {
                switch (functionId) {
                    case 500:
                    case 501:
                    case 510:
                    case 516:
                    case 518:
                    case 521:
                    case 525:
                    case 527:
                    case 528:
                    case 530:
                    case 543:
                    case 547:
                    case 549:
                    case 554:
                    case 556:
                        // These IDs take the band's shared entry {1, 255, 57} after the switch,
                        // not {0, 0} as in the bands below 500.
                        break;
                    case 502:
                    case 506:
                    case 507:
                    case 526:
                    case 529:
                    case 548:
                    case 550:
                    case 555:
                    case 557:
                        return new int[] { 1, 255, 36 };
                    case 503:
                        return new int[] { 4, 4, 84, 85, 86, 87 };
                    case 504:
                        return new int[] { 3, 3, 88, 89, 90 };
                    case 505:
                    case 508:
                    case 535:
                    case 564:
                        return new int[] { 2, 2, 66 };
                    case 509:
                        return new int[] { 3, 3, 85, 86, 88 };
                    case 511:
                        return new int[] { 3, 3, 75, 91, 87 };
                    case 512:
                    case 515:
                        return new int[] { 1, 1, 75 };
                    case 513:
                        return new int[] { 1, 1, 103 };
                    case 514:
                        return new int[] { 3, 3, 75, 92, 93 };
                    case 517:
                    case 552:
                        return new int[] { 1, 4, 92, 93, 94, 95 };
                    case 519:
                        return new int[] { 4, 4, 96, 97, 98, 99 };
                    case 520:
                    case 542:
                    case 544:
                    case 551:
                        return new int[] { 2, 2, 92, 93 };
                    case 522:
                    case 545:
                        return new int[] { 2, 2, 173, 174 };
                    case 523:
                    case 566:
                        return new int[] { 3, 3, 101, 102, 89 };
                    case 524:
                    case 546:
                        return new int[] { 3, 3, 75, 102, 89 };
                    case 531:
                        return new int[] { 3, 3, 104, 84, 86 };
                    case 532:
                        return new int[] { 4, 4, 36, 102, 89, 87 };
                    case 533:
                        return new int[] { 1, 1, 101 };
                    case 534:
                        return new int[] { 1, 1, 105 };
                    case 536:
                        return new int[] { 2, 2, 66, 100 };
                    case 537:
                        return new int[] { 2, 2, 57, 61 };
                    case 538:
                        return new int[] { 3, 3, 179, 102, 87 };
                    case 539:
                        return new int[] { 3, 4, 106, 107, 108, 109 };
                    case 540:
                        return new int[] { 2, 2, 66, 110 };
                    case 541:
                        return new int[] { 2, 3, 57, 80, 111 };
                    case 553:
                        return new int[] { 2, 2, 66, 112 };
                    case 558:
                        return new int[] { 4, 4, 75, 88, 113, 87 };
                    case 559:
                        return new int[] { 3, 5, 101, 88, 113, 185, 186 };
                    case 560:
                        return new int[] { 2, 2, 75, 187 };
                    case 561:
                        return new int[] { 2, 2, 188, 189 };
                    case 562:
                        return new int[] { 3, 3, 101, 187 };
                    case 563:
                        return new int[] { 3, 3, 75, 187 };
                    case 565:
                        return new int[] { 4, 4, 36, 270, 113, 87 };
                    case 567:
                    case 577:
                        return new int[] { 1, 4, 92, 93, 95, 192 };
                    case 568:
                        return new int[] { 2, 2, 190, 191 };
                    case 569:
                        return new int[] { 4, 4, 193, 194, 195, 11 };
                    case 570:
                        return new int[] { 2, 3, 66, 75, 196 };
                    case 571:
                    case 572:
                        return new int[] { 2, 2, 277, 187 };
                    case 573:
                        return new int[] { 3, 5, 36, 270, 113, 185, 186 };
                    case 574:
                        return new int[] { 3, 3, 75, 187, 195 };
                    case 575:
                        return new int[] { 3, 3, 101, 270, 113 };
                    case 576:
                        return new int[] { 2, 3, 66, 75, 60 };
                    default:
                        return null;
                }
                return new int[] { 1, 255, 57 };
            }
            if (functionId < 630) {
                switch (functionId) {
                    case 600:
                        return new int[] { 2, 5, 114, 115, 116, 117, 118 };
                    case 601:
                    case 616:
                        return new int[] { 1, 1, 119 };
                    case 602:
                        return new int[] { 2, 255, 120, 36 };
                    case 603:
                    case 611:
                        return new int[] { 0, 1, 119 };
                    case 604:
                    case 612:
                    case 615:
                        // 604, 612 and 615 take the shared {1, 1, 66} entry.
                        break;
                    case 605:
                        return new int[] { 3, 4, 121, 122, 123, 124 };
                    case 606:
                        return new int[] { 1, 2, 125, 126 };
                    case 607:
                        return new int[] { 2, 4, 66, 114, 115 };
                    case 608:
                        return new int[] { 2, 3, 171, 128, 129 };
                    case 609:
                        return new int[] { 2, 3, 171, 130, 131 };
                    case 610:
                        return new int[] { 3, 5, 119, 132, 133, 134, 135 };
                    case 613:
                        return new int[] { 3, 4, 121, 122, 136, 124 };
                    case 614:
                        return new int[] { 1, 2, 166, 117 };
                    default:
                        return null;
                }
                return new int[] { 1, 1, 66 };
            }
            if (functionId < 660) {
                switch (functionId) {
                    case 630:
                    case 631:
                    case 632:
                    case 633:
                    case 634:
                    case 635:
                    case 636:
                    case 637:
                    case 638:
                    case 639:
                    case 640:
                    case 641:
                        return new int[] { 3, 3, 137, 138, 63 };
                    case 642:
                        // 642 accepts 2 to 30 arguments, each with its own name index.
                        return new int[] { 2, 30, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211,
                                212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227 };
                    default:
                        // functionInfos is still null here, so unlisted IDs in 630-659 get no
                        // entry. This band has no shared fallback.
                        return functionInfos;
                }
            }
            // IDs from 710 up are handled in this block. The 660-709 band goes to the switch after
            // it.
            if (functionId >= 710) {
                if (functionId < 740) {
                    switch (functionId) {
                        case 710:
                        case 724:
                            return new int[] { 1, 1, 57 };
                        case 711:
                            return new int[] { 1, 2, 151, 119 };
                        case 712:
                            return new int[] { 1, 1, 62 };
                        case 713:
                            return new int[] { 1, 1, 152 };
                        case 714:
                            return new int[] { 1, 1, 153 };
                        case 715:
                        case 716:
                        case 717:
                        case 718:
                        case 719:
                        case 720:
                        case 721:
                        case 722:
                        case 723:
                            return new int[] { 1, 1, 176 };
                        case 725:
                            return new int[] { 1, 1, 36 };
                        case 726:
                            // 726 breaks to the shared {0, 0} entry, as 790 and 795 do further
                            // down.
                            break;
                        case 727:
                            return new int[] { 1, 1, 175 };
                        case 728:
                            return new int[] { 1, 1, 283 };
                        case 729:
                            return new int[] { 0, 1, 283 };
                        case 730:
                            return new int[] { 0, 1, 282 };
                        default:
                            return null;
                    }
                } else {
                    if (functionId < 790) {
                        switch (functionId) {
                            case 740:
                                return new int[] { 1, 1, 248 };
                            case 741:
                            case 742:
                                return new int[] { 1, 2, 248, 154 };
                            case 743:
                                return new int[] { 2, 3, 155, 156, 157 };
                            case 744:
                                return new int[] { 3, 3, 57, 158, 159 };
                            case 745:
                            case 746:
                            case 747:
                                return new int[] { 1, 2, 249, 154 };
                            case 748:
                                return new int[] { 2, 2, 57 };
                            case 749:
                                return new int[] { 2, 2, 108, 109 };
                            case 750:
                                // 750 takes the band's shared entry {1, 1, 75}.
                                break;
                            case 751:
                                return new int[] { 1, 2, 57, 160 };
                            case 752:
                            case 754:
                                return new int[] { 1, 2, 250, 154 };
                            case 753:
                                return new int[] { 1, 1, 250 };
                            case 755:
                            case 756:
                            case 757:
                            case 758:
                            case 759:
                            case 761:
                            case 762:
                            case 763:
                            case 764:
                            case 767:
                            case 768:
                            case 769:
                                return new int[] { 1, 1, 161 };
                            case 760:
                            case 770:
                                return new int[] { 2, 2, 161 };
                            case 765:
                                return new int[] { 2, 2, 161, 57 };
                            case 766:
                            case 771:
                                return new int[] { 1, 255, 161 };
                            case 772:
                            case 774:
                                return new int[] { 1, 2, 252, 154 };
                            case 773:
                                return new int[] { 1, 1, 252 };
                            case 775:
                            case 776:
                            case 777:
                            case 778:
                                return new int[] { 2, 2, 261, 266 };
                            default:
                                return functionInfos;
                        }
                        return new int[] { 1, 1, 75 };
                    }
                    if (functionId >= 800) {
                        // From 800 up only 800, 802, 1000 and 1001 have entries, and every other
                        // ID returns null.
                        if (functionId >= 1000) {
                            if (functionId != 1000) {
                                if (functionId != 1001) {
                                    return null;
                                }
                                return new int[] { 2, 2, 141, 151 };
                            }
                            return new int[] { 1, 4, 57, 68, 191, 183 };
                        }
                        if (functionId == 800) {
                            return new int[] { 1, 1, 62 };
                        }
                        if (functionId != 802) {
                            return null;
                        }
                        return new int[] { 1, 1, 139 };
                    }
                    switch (functionId) {
                        case 790:
                        case 795:
                            break;
                        case 791:
                        case 794:
                        case 798:
                            return new int[] { 1, 255, 162 };
                        case 792:
                            return new int[] { 2, 3, 163, 164, 165 };
                        case 793:
                            return new int[] { 1, 1, 162 };
                        case 796:
                        case 797:
                            return new int[] { 2, 2, 283, 152 };
                        default:
                            return null;
                    }
                }
                return new int[] { 0, 0 };
            }
            // This switch covers the 660-709 band. 694 breaks to the entry {2, 2, 57, 151} at the
            // end of the method.
            switch (functionId) {
                case 660:
                case 662:
                case 663:
                case 670:
                case 673:
                case 674:
                case 675:
                case 678:
                case 688:
                case 689:
                case 690:
                    return new int[] { 1, 1, 139 };
                case 661:
                    return new int[] { 1, 1, 57 };
                case 664:
                    return new int[] { 1, 255, 139 };
                case 665:
                case 692:
                    return new int[] { 1, 2, 57, 140 };
                case 666:
                    return new int[] { 2, 2, 139 };
                case 667:
                case 668:
                case 684:
                case 685:
                    return new int[] { 2, 3, 141, 142, 143 };
                case 669:
                    return new int[] { 1, 3, 57, 140, 144 };
                case 671:
                case 682:
                    return new int[] { 1, 2, 139, 145 };
                case 672:
                case 683:
                    return new int[] { 1, 2, 139, 146 };
                case 676:
                    return new int[] { 3, 3, 139, 143, 145 };
                case 677:
                    return new int[] { 3, 3, 139, 143, 146 };
                case 679:
                    return new int[] { 4, 4, 147, 143, 145, 148 };
                case 680:
                    return new int[] { 4, 4, 147, 143, 146, 148 };
                case 681:
                    return new int[] { 2, 2, 139, 149 };
                case 686:
                    return new int[] { 3, 4, 139, 170, 148, 150 };
                case 687:
                    return new int[] { 1, 1, 36 };
                case 693:
                    return new int[] { 2, 2, 36, 184 };
                case 694:
                    break;
                default:
                    return null;
            }
        } else {
            switch (functionId) {
                case 300:
                    return new int[] { 4, 5, 0, 1, 2, 3, 4 };
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                    return new int[] { 3, 4, 234, 1, 6, 4 };
                case 307:
                case 308:
                    return new int[] { 6, 6, 2, 7, 8, 9, 10, 11 };
                case 309:
                    return new int[] { 4, 5, 12, 13, 14, 15, 16 };
                case 310:
                    return new int[] { 4, 5, 12, 13, 14, 15, 17 };
                case 311:
                    return new int[] { 4, 5, 234, 1, 26, 19, 4 };
                case 312:
                    return new int[] { 2, 2, 20, 21 };
                case 313:
                    return new int[] { 2, 2, 22, 21 };
                case 314:
                    return new int[] { 5, 6, 234, 1, 280, 34, 6, 4 };
                case 315:
                    return new int[] { 2, 2, 23, 24 };
                case 316:
                    return new int[] { 3, 5, 2, 7, 25, 8, 11 };
                case 317:
                    return new int[] { 2, 2, 26, 27 };
                case 318:
                    return new int[] { 4, 5, 234, 1, 28, 19, 4 };
                case 319:
                case 328:
                    return new int[] { 4, 6, 2, 29, 7, 8, 30, 11 };
                case 320:
                    return new int[] { 1, 2, 36, 32 };
                case 321:
                    return new int[] { 4, 4, 2, 29, 7, 8 };
                case 322:
                    return new int[] { 5, 6, 234, 1, 233, 38, 6, 4 };
                case 323:
                    return new int[] { 3, 3, 190, 33, 34 };
                case 324:
                    return new int[] { 2, 2, 35, 24 };
                case 325:
                    return new int[] { 3, 5, 2, 25, 8, 30, 11 };
                case 326:
                    return new int[] { 2, 255, 232, 36 };
                case 327:
                    return new int[] { 3, 5, 2, 7, 8, 30, 11 };
                case 329:
                    return new int[] { 4, 5, 234, 1, 37, 19, 4 };
                case 330:
                    return new int[] { 5, 6, 234, 1, 0, 2, 38, 4 };
                case 331:
                    return new int[] { 3, 5, 2, 7, 25, 30, 11 };
                case 332:
                    return new int[] { 3, 6, 7, 25, 8, 30, 11, 32 };
                case 333:
                    return new int[] { 4, 5, 234, 1, 28, 37, 4 };
                case 334:
                    return new int[] { 3, 3, 12, 13, 14 };
                case 335:
                    return new int[] { 4, 4, 12, 13, 14, 29 };
                case 336:
                case 346:
                    return new int[] { 3, 3, 234, 1, 37 };
                case 337:
                    return new int[] { 3, 3, 234, 1, 18 };
                case 338:
                    return new int[] { 5, 7, 12, 13, 14, 9, 10, 17, 39 };
                case 339:
                    return new int[] { 2, 3, 31, 40, 32 };
                case 340:
                    return new int[] { 3, 3, 37, 31, 40 };
                case 341:
                    return new int[] { 4, 5, 234, 1, 18, 19, 4 };
                case 342:
                    return new int[] { 5, 6, 234, 1, 0, 2, 18, 4 };
                case 343:
                case 348:
                    return new int[] { 6, 7, 12, 168, 169, 13, 15, 180, 4 };
                case 344:
                case 345:
                    return new int[] { 3, 3, 182, 183, 74 };
                case 347:
                    // 347 shares the closing entry {2, 2, 57, 151}. IDs below 300, and 356 to 379,
                    // reach default and return null.
                    break;
                case 349:
                    return new int[] { 7, 8, 234, 1, 197, 2, 38, 19, 6, 4 };
                case 350:
                    return new int[] { 7, 8, 234, 1, 197, 2, 18, 19, 6, 4 };
                case 351:
                    return new int[] { 6, 7, 234, 1, 58, 63, 19, 6, 4 };
                case 352:
                    return new int[] { 6, 7, 234, 1, 233, 18, 19, 6, 4 };
                case 353:
                    return new int[] { 6, 7, 0, 228, 5, 2, 3, 6, 4 };
                case 354:
                    return new int[] { 8, 9, 234, 1, 0, 229, 2, 18, 19, 6, 4 };
                case 355:
                    return new int[] { 8, 9, 234, 1, 0, 229, 2, 38, 19, 6, 4 };
                default:
                    return null;
            }
        }
        // This is reached only from the breaks for 347 and 694.
        functionInfos = new int[] { 2, 2, 57, 151 };
        return functionInfos;
    }

    /**
     * 从函数名的TOKEN开始向后扫描到与之对应的闭括号。
     * 若lastPos落在该函数中，返回{位置, TOKEN下标, 函数TOKEN下标}，否则返回{位置, TOKEN下标, -1}
     */
    private static int[] findClosingParen(LinkedList<CodedText> tokens, int i, int curSizeIndex, int lastPos, boolean functionFlag) {
        // preToken keeps the index of the function-name token and startIndex its starting offset.
        // A hit on this call reports these two values.
        int preToken = i;
        int startIndex = curSizeIndex;
        i++;
        // curSizeIndex becomes the offset just past the function name. Every later token adds its
        // length, so it always holds the end offset of the token just read.
        curSizeIndex += tokens.get(preToken).text.length();
        // j is the parenthesis depth of this call, and the opening parenthesis after the name
        // raises it to 1.
        int j = 0, subSize = tokens.size();
        for (; i < subSize; i++) {
            CodedText codedText = tokens.get(i);
            curSizeIndex += codedText.text.length();
            // 为闭括号且回到本层时结束循环
            if (codedText.code == 215) {
                // The parenthesis that brings j back to 0 closes the call. The loop ends before
                // the position test below, so a position reached only by that parenthesis counts
                // as outside this call.
                j--;
                if (j <= 0) {
                    break;
                }
            } else if (codedText.code == 250) {// 为开括号
                j++;
            } else if (codedText.code == 110) { // 为函数开始
                // 取得函数的参数
                if (curSizeIndex >= lastPos && getFunctionId(tokens.get(preToken).text) != -1) {
                    return new int[]{functionFlag ? curSizeIndex : startIndex, functionFlag ? i : preToken,
                            functionFlag ? i : preToken};
                } else {
                    // Otherwise the nested call is scanned by recursion from its own start offset,
                    // so its parentheses never touch j here. A hit inside it is passed straight
                    // up. A miss leaves offset and index at its closing parenthesis, and this scan
                    // resumes after it.
                    int[] index = findClosingParen(tokens, i, curSizeIndex - codedText.text.length(), lastPos,
                            functionFlag);
                    if (index[2] >= 0) {
                        return index;
                    }
                    curSizeIndex = index[0];
                    i = index[1];
                }
            }

            // Any token of this call that reaches lastPos places the position inside the call.
            if (curSizeIndex >= lastPos) {
                return new int[]{startIndex, preToken, preToken};
            }
        }
        // A miss returns the end offset reached and the index of the closing parenthesis, or the
        // list size if the call is never closed. The -1 tells the caller to carry on past the
        // call.
        return new int[]{curSizeIndex, i, -1};
    }

    /**
     * Returns the workbook's reference entry for flag. The result is null when table is null, flag
     * is negative, or the entry lacks its object or has -1 in either of its first two int values.
     * A null from getReference is passed back as it is.
     */
    static Object[] getFormulaReference(BaseTableView table, int flag) {
        if (table == null || flag < 0) {
            return null;
        }
        Object[] obj = table.getWorkbook().getReference(flag); // choice: the workbook reference table, as the twin FormulaCalculator.getReference2 reads the same {book, int[]} entry
        if (obj != null) {
            int[] rects = (int[]) obj[1];
            int x1 = rects[0];
            int x2 = rects[1];
            if (x1 == -1 || x2 == -1 || obj[0] == null) {
                return null;
            }
        }
        return obj;
    }

    /**
     * 构造函数的参数提示信息：{参数下标, 参数个数, 函数名, 各参数名...}
     */
    private static String[] buildParamNames(String func, int argIndex, int argCount) {
        // The result stays null when getFunctionId does not know the name or getParamInfo has no
        // entry for the ID.
        String[] arrayParamNames = null;
        int functionId = getFunctionId(func);
        if (functionId != -1) {
            int[] paramInfo = getParamInfo(functionId);
            if (paramInfo != null) {
                LinkedList list = new LinkedList();
                int length = paramInfo.length;
                int maxParamLength = paramInfo[1];
                int minParamLength = paramInfo[0];

                boolean isComplex = false;
                // IDs 480 and 481 take their optional arguments in pairs, named after the last two
                // name indexes.
                if (functionId == 480 || functionId == 481) {
                    isComplex = true;
                }
                String str = null;
                // The upper-cased function name is the first list element. Required names follow,
                // then optional names in brackets, then "..." when more arguments may follow.
                list.add(func.toUpperCase());

                // 构造必选参数的信息
                for (int ii = 0, iLen = minParamLength; ii < iLen; ii++) {
                    // When the entry has fewer names than required arguments, the last name index
                    // is reused.
                    int temp = length - 2 > ii ? paramInfo[ii + 2] : paramInfo[length - 1];
                    str = FunctionDialogConstantsObj.PARAMETER_STRING[temp];
                    if (isComplex) {
                        // For the paired IDs, the required names at the last two indexes get
                        // suffix 1. For {2, 255, 62, 63} both required names end in 1. For {3,
                        // 255, 81, 62, 63} only the second and third do.
                        if (ii >= length - 4) {
                            str = str + "1";
                        }
                    } else if (ii + 3 > length || (ii + 3 == length && maxParamLength + 2 > length)) {
                        str = str + (ii + 4 - length);
                    }
                    list.add(str);
                }
                // Only as many optional names as the argument count are listed, capped at the
                // maximum.
                int count = argCount;
                if (count > maxParamLength) {
                    count = maxParamLength;
                }
                if (isComplex) {
                    // 可选参数按最后两个参数名成对出现
                    int offset = minParamLength;
                    for (int ii = offset, iLen = count; ii < iLen; ii++) {
                        int offset_2 = ii - offset;
                        // Optional argument offset_2 alternates between the last two name indexes.
                        // An even one opens the bracket and an odd one closes it, so a pair reads
                        // [a2 and b2], with suffix offset_2 / 2 + 2.
                        str = FunctionDialogConstantsObj.PARAMETER_STRING[paramInfo[length - 2 + offset_2 % 2]];
                        if (length < ii + 4) {
                            str = str + (offset_2 / 2 + 2);
                        }
                        if (offset_2 % 2 == 0) {
                            str = "[" + str;
                        } else {
                            str = str + "]";
                        }
                        list.add(str);
                    }
                    if (count < offset) {
                        count = offset;
                    }
                    // One more optional name, for the next argument, is added whenever the maximum
                    // has room beyond count.
                    if (maxParamLength > count) {
                        int offset_2 = count - offset;
                        str = FunctionDialogConstantsObj.PARAMETER_STRING[paramInfo[length - 2 + offset_2 % 2]];
                        if (length < count + 4) {
                            str = str + (offset_2 / 2 + 2);
                        }
                        if (offset_2 % 2 == 0) {
                            str = '[' + str;
                        } else {
                            str = str + "]";
                        }
                        list.add(str);
                    }
                } else {
                    // Each optional argument counted so far gets a bracketed name. Past the listed
                    // names, the last one is reused with a number.
                    for (int ii = minParamLength, iLen = count; ii < iLen; ii++) {
                        int temp = length > ii + 2 ? paramInfo[ii + 2] : paramInfo[length - 1];
                        str = "[" + FunctionDialogConstantsObj.PARAMETER_STRING[temp];
                        if (length < ii + 3) {
                            str = str + (ii + 3 - length + 1);
                        }
                        str = str + "]";
                        list.add(str);
                    }
                    if (count < minParamLength) {
                        count = minParamLength;
                    }
                    // Example for {1, 255, 57} with argCount 2: the required name gets 1 and the
                    // loop adds [name2]. This step adds [name3] because 255 > 2, and "..." follows
                    // below because 255 > 3.
                    if (maxParamLength > count) {
                        int temp = count + 2;
                        if (length <= temp) {
                            temp = length - 1;
                        }
                        str = "[" + FunctionDialogConstantsObj.PARAMETER_STRING[paramInfo[temp]];
                        if (length < count + 3) {
                            str = str + (count + 4 - length);
                        }
                        str = str + "]";
                        list.add(str);
                    }
                }
                // "..." is added only when the maximum exceeds count + 1.
                if (maxParamLength > count + 1) {
                    list.add("...");
                }

                int numParams = list.size();
                // The first two slots hold argIndex and argCount as text, and the list follows
                // them.
                arrayParamNames = new String[numParams + 2];
                arrayParamNames[0] = String.valueOf(argIndex);
                arrayParamNames[1] = String.valueOf(argCount);
                for (int ii = 0; ii < numParams; ii++) {
                    arrayParamNames[ii + 2] = (String) list.get(ii);
                }
            }
        }
        return arrayParamNames;
    }

    /**
     * 根据光标位置返回所在函数的参数提示
     */
    public static String[] splitForDisplay(String funcText, IntArrayList offsetValues, int outWidth, BaseTableView tab) {
        // The split appends the offset element, so the array is {name, "(", arguments..., ")",
        // start offset}. lastIndex - 3 is therefore the number of argument elements.
        String[] tokens = splitFunctionArgs(funcText, offsetValues, outWidth, true, tab, false);
        if (tokens == null) {
            return null;
        }
        int lastIndex = tokens.length - 1;
        try {
            // This makes outWidth relative to the function's start offset. If the last element is
            // not a number, the catch leaves outWidth unchanged.
            outWidth -= Integer.parseInt(tokens[lastIndex]);
        } catch (Exception ex) {
        }

        // 函数的长度如果不小于参数位置,则返回参数提示
        int emo_length = tokens[0].length();
        // A position within the name gives argument index 0.
        if (emo_length >= outWidth) {
            return buildParamNames(tokens[0], 0, lastIndex - 3);
        }

        // One more is added for the opening parenthesis, so a position there reports index 1, the
        // first argument.
        emo_length++;
        if (emo_length >= outWidth) {
            return buildParamNames(tokens[0], 1, lastIndex - 3);
        } else {
            // Each argument adds its length, then one for the separator after it. Example for
            // SUM(A1,B2) at relative position 7: the name gives 3, the parenthesis 4, A1 6, the
            // separator 7, and B2 9 >= 7, so the index is k - 1 = 2.
            for (int k = 2, k_len = lastIndex; k < k_len; k++) {
                emo_length += tokens[k].length();
                if (emo_length >= outWidth) {
                    return buildParamNames(tokens[0], k - 1, lastIndex - 3);
                }
                emo_length++;
            }
        }
        // A position beyond all elements gives no hint.
        return null;
    }

    /**
     * 把位置所在的函数拆分为函数名、括号和各个参数，valueList记录各部分的位置
     */
    public static String[] splitFunctionArgs(String str, IntArrayList valueList, int pos, boolean showArgsCount, BaseTableView table, boolean dataFilter) {
        int value;
        // After this decrement, pos is compared against the end offsets of tokens.
        pos -= 1;
        // The tokenizer gets the table as a SheetView along with its active cell. A null token
        // list yields null.
        LinkedList<CodedText> list = FormulaEvaluator.tokenize(str, (emo.book.model.SheetView) table, table.getActiveRow(), table.getActiveColumn());
        if (list == null) {
            return null;
        }
        String termStr = "";
        int curStrIndex = 0; // 括号的层数
        int curSizeIndex = 0;
        int preToken = 0;
        int valuePosStart;
        int subSize = list.size();
        // Walks top-level tokens, summing their text lengths into curSizeIndex, until it finds the
        // function call that holds pos.
        for (valuePosStart = 0; valuePosStart < subSize; valuePosStart++) {
            // The position came before any function call that could hold it, so there is nothing
            // to show.
            if (curSizeIndex >= pos) {
                return null;
            }
            CodedText codedText = list.get(valuePosStart);
            if (codedText.code == 110) {
                // A function name that itself reaches pos is the call chosen.
                if (codedText.text.length() + curSizeIndex >= pos) {
                    break;
                }
                // Otherwise the call is scanned as a whole, and dataFilter decides whether a
                // nested call is reported when its name reaches pos. On a miss, the walk continues
                // after the call's closing parenthesis with the offset the scan returned.
                int[] array = findClosingParen(list, valuePosStart, curSizeIndex, pos, dataFilter);
                valuePosStart = array[1];
                preToken = array[2];
                curSizeIndex = array[0];
                if (preToken >= 0) {
                    valuePosStart = preToken;
                    break;
                }
            } else {
                curSizeIndex += codedText.text.length();
            }
        }

        // 没有找到函数
        if (valuePosStart >= subSize) {
            // Tokens ran out without any call containing pos.
            return null;
        }
        // curindex is one past the summed length before the chosen name. It opens valueList and,
        // with showArgsCount, also ends the result.
        int curindex = curSizeIndex + 1;
        LinkedList<String> vector = new LinkedList<String>();
        // valueList is optional. When given, it is cleared and receives the name's start and end,
        // then the offsets around the parentheses and each separator.
        if (valueList != null) {
            valueList.clear();
        }

        String expression = list.get(valuePosStart).text;
        vector.add(expression);
        value = curindex;
        if (valueList != null) {
            valueList.add(value);
        }
        value += expression.length();
        if (valueList != null) {
            valueList.add(value);
        }
        String restStr = "";
        int ii = valuePosStart + 1;
        // Collects the arguments after the name. curStrIndex is 1 between the call's own
        // parentheses, and value is the end offset of the token just read.
        while (true) {
            if (ii >= subSize) {
                restStr = termStr;
                break;
            }
            CodedText codedText = list.get(ii);
            int tokenLength = codedText.text.length();
            value += tokenLength;
            if (codedText.code == 215) { // 闭括号
                curStrIndex--;
            } else if (codedText.code == 250) { // 开括号
                // The call's own opening parenthesis becomes an element, and its end offset is
                // recorded.
                if (curStrIndex == 0) {
                    curStrIndex++;
                    vector.add(codedText.text);
                    if (valueList != null) {
                        valueList.add(value);
                    }
                } else { // 嵌套的括号整体作为参数的内容
                    // A parenthesis inside an argument is copied with everything up to its match
                    // into the current argument. This includes the one after a nested function
                    // name, so a nested call stays a single argument.
                    termStr = termStr + codedText.text;
                    int depth = 1;
                    for (ii++; ii < subSize; ii++) {
                        CodedText tempPair = list.get(ii);
                        termStr = termStr + tempPair.text;
                        value += tempPair.text.length();
                        if (tempPair.code == 250) {
                            depth++;
                        } else if (tempPair.code == 215 && (--depth == 0)) {
                            break;
                        }
                    }
                }
            } else if (codedText.code == 253) { // 数组
                // An array constant is copied whole, up to its matching end token (code 254),
                // whatever separators it holds.
                termStr = termStr + codedText.text;
                int depth = 1;
                for (ii++; ii < subSize; ii++) {
                    CodedText tempPair = list.get(ii);
                    termStr = termStr + tempPair.text;
                    value += tempPair.text.length();
                    if (tempPair.code == 253) {
                        depth++;
                    } else if (tempPair.code == 254 && (--depth <= 0)) {
                        break;
                    }
                }
            } else if (codedText.code == 258) { // 参数分隔符
                // A top-level separator closes the current argument, and both its start and end
                // offsets are recorded.
                vector.add(termStr);
                if (valueList != null) {
                    valueList.add(value - tokenLength);
                    valueList.add(value);
                }
                if (list.isEmpty()) {
                    vector.add("");
                }
                termStr = "";
            } else {
                termStr = termStr + codedText.text;
            }

            // Still inside the call, so read the next token.
            if (curStrIndex != 0) {
                ii++;
                continue;
            }
            // Depth is back to 0 at the closing parenthesis. The last argument, even an empty one,
            // is added, then the parenthesis text, and the scan ends.
            vector.add(termStr);
            if (valueList != null) {
                valueList.add(value - tokenLength);
            }
            vector.add(codedText.text);
            break;
        }
        // An unclosed call adds its last argument only if it is non-empty, so a trailing empty
        // argument, as in SUM(A1, adds no element.
        if (restStr.length() > 0) {
            vector.add(restStr);
        }

        // An unclosed call still gets a ")" element at the end offset of the text, so callers
        // always find one.
        if (curStrIndex > 0) {
            vector.add(")");
            if (valueList != null) {
                valueList.add(value);
            }
        }
        // splitForDisplay parses this trailing offset back to make its position relative.
        if (showArgsCount) {
            vector.add(String.valueOf(curindex));
        }
        String[] strArray = new String[vector.size()];
        vector.toArray(strArray);
        return strArray;
    }

    /**
     * Parses number text written with the locale decimal separator. NaN signals failure, including
     * null or malformed text, which the catch absorbs.
     */
    public static double parseNumber(String obj) {
        try {
            // The locale separator becomes '.', and upper-casing lets a lowercase 'e' be found as
            // 'E'.
            String temp = obj.replace(CellFormatUtil.getDecimalSeparator(), '.').toUpperCase();
            int divIndex = temp.indexOf('E');
            // With an exponent after the first character, the mantissa's own exponent from
            // NumberFormatter2.exponentOf is added to the written one. A total above 307 or below
            // -309 gives NaN before the whole text is parsed.
            if (divIndex > 0) {
                int i0 = temp.indexOf('E');
                short mantissaExp = (short) NumberFormatter2.exponentOf(Double.parseDouble(temp.substring(0, i0)));
                String expStr = temp.substring(i0 + 1);
                int exp = mantissaExp + Integer.parseInt(expStr.startsWith("+") ? expStr.substring(1) : expStr);
                if (exp > 307 || exp < -309) {
                    return Double.NaN;
                }
            }
            // Infinite or NaN results fall through to NaN.
            double retVal = Double.parseDouble(temp);
            if (!Double.isInfinite(retVal) && !Double.isNaN(retVal)) {
                // Magnitudes at or below 1.0E-309 come back as exactly 0.
                if (Math.abs(retVal) <= 1.0E-309) {
                    retVal = 0.0D;
                }
                return retVal;
            }
        } catch (Exception e) {
        }
        return Double.NaN;
    }

    /**
     * Returns true for the listed function IDs, band by band. Every other ID gives false,
     * including all IDs from 790 up.
     */
    static boolean hasArrayArgs(int functionId) {
        if (functionId < 380) {
            return functionId == 311 || functionId == 312 || functionId == 315 || functionId == 333 || functionId == 343 || functionId == 317 || functionId == 318 || functionId == 329 || functionId == 330 || functionId == 336 || functionId == 337 || functionId == 339 || functionId == 340 || functionId == 341
                    || functionId == 300 || functionId == 301 || functionId == 302
                    || functionId == 303 || functionId == 304 || functionId == 305 || functionId == 306 || functionId == 307 || functionId == 308;
        }
        if (functionId < 420) {
            return functionId == 385 || functionId == 386 || functionId == 390 || functionId == 397 || functionId == 400;
        }
        if (functionId < 500) {
            return functionId == 455 || functionId == 437 || functionId == 468 || functionId == 463 || functionId == 449 || functionId == 458;
        }
        // In the 500-739 range only 710 and 724 give true.
        if (functionId < 740) {
            return functionId == 710 || functionId == 724;
        }
        if (functionId < 790) {
            switch (functionId) {
                case 743:
                case 744:
                case 748:
                case 749:
                case 751:
                case 752:
                case 754:
                case 755:
                case 756:
                case 757:
                case 758:
                case 759:
                case 760:
                case 761:
                case 762:
                case 763:
                case 764:
                case 765:
                case 767:
                case 768:
                case 769:
                case 770:
                case 772:
                case 773:
                case 775:
                case 776:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Maps a function name to its ID. The name is made half-width and upper-case and matched
     * against LocalizationConstsObj.FUNCTION_NAME_ARRAY, and the ID at the same index of
     * functionIds is returned. -1 means the name is unknown.
     */
    public static int getFunctionId(String funcstr) {
        String str = CellFormatUtil.toHalfWidth(funcstr).toUpperCase();
        // The search runs from the last index, so a name listed twice resolves to its later entry.
        for (int i = LocalizationConstsObj.FUNCTION_NAME_ARRAY.length - 1; i >= 0; i--) {
            if (str.equals(LocalizationConstsObj.FUNCTION_NAME_ARRAY[i])) {
                return functionIds[i];
            }
        }
        return -1;
    }
}
