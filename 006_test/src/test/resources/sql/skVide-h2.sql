-- Sans IF NOT EXISTS : rejoue sur une base non vide, il echouerait.
CREATE TABLE SK_VIDE (ID INT PRIMARY KEY);
