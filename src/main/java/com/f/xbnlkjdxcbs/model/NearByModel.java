package com.f.xbnlkjdxcbs.model;

/**
 * A book-circle post of a nearby reader, with his distance. It carries the same properties as a
 * BookCommentModel, so it is one.
 */
public class NearByModel extends BookCommentModel {
    private static final long serialVersionUID = 1L;
}
