package com.welvitro.collaborator.ui;

/**
 * Names given to widgets (SwtUtils.setName) so that UI automation can find them.
 */
public enum UIName {
    ADD_CHANGES,
    ADD_LOCAL_CHANGELISTS,
    ADD_SUBMITTED_CHANGELISTS,
    ADD_SCM_DIFFS,
    ADD_VERSIONS,
    WIZARD_DIFF_PAGE_DIFF_OPTIONS_TEXT,
    SCM_CONFIGS_ADD,
    SCM_CONFIGS_EDIT,
    SCM_CONFIGS_REMOVE,
    SCM_CONFIGS_TABLE
}
