/*
 * Comment summary holding a count, a grade, and default and full comment lists.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class TGComment {
    public int count;
    public int grade;
    public List<Comment> defaults;
    public List<Comment> all;
}
