package com.duanqu.qupai.project;

/**
 * Working directory of the projects of a video session.
 */
public interface WorkspaceClient {
}
