<project name="sfs">
	<target name="sfs_core" file="/sfs/js/sfs_core.js"/>
	<target name="sfs_home" file="/sfs/js/sfs_home.js" depends="sfs_core"/>
</project>
